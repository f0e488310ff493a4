/*
 * A singleton ValueHandler whose accept always throws the exception from Errors.unexpected for the
 * given value. Loading the class builds a TagAnnotation schema around a tag property created with
 * 1.
 */
package unnamed;

public final class Tg2ChainHandler implements ValueHandler {
    public static final Tg2ChainHandler INSTANCE = new Tg2ChainHandler();

    @Override
    public final void accept(Object value, Object context) {
        throw Errors.unexpected(value);
    }

    static {
        TagAnnotationImpl tagProperty = new TagAnnotationImpl(1);
        Class<TagAnnotation> clz = TagAnnotation.class;
        final int firstTag = 2;
        // Three levels, built from the innermost call outward: tags 2, 3 and 4, each tagged result
        // wrapped again in property for TagAnnotation.
        SchemaBuilder.build(SchemaBuilder.property(clz, SchemaBuilder.tag(SchemaBuilder.property(clz, SchemaBuilder.tag(SchemaBuilder.property(clz, SchemaBuilder.tag(SchemaBuilder.property(clz, tagProperty), firstTag)), firstTag + 1)), firstTag + 2)));
    }

}
