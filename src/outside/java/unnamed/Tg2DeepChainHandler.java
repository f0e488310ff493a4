/*
 * A singleton ValueHandler whose accept always throws the exception from Errors.unexpected for the
 * given value. Loading the class builds a deeper TagAnnotation schema from a tag property created
 * with 1.
 */
package unnamed;

public final class Tg2DeepChainHandler implements ValueHandler {

    public static final Tg2DeepChainHandler INSTANCE = new Tg2DeepChainHandler();

    @Override
    public final void accept(Object value, Object context) {
        throw Errors.unexpected(value);
    }

    static {
        TagAnnotationImpl tagProperty = new TagAnnotationImpl(1);
        int tag2 = 2, tag3=tag2+1, tag4=tag3+1, tag5=tag4+1, tag6=tag5+1;
        Class<TagAnnotation> clz = TagAnnotation.class;
        // Five levels: tags 2 through 6 are applied from the innermost call outward, and each
        // result is wrapped in property for TagAnnotation.
        SchemaBuilder.build(SchemaBuilder.property(clz, SchemaBuilder.tag(SchemaBuilder.property(clz,
                SchemaBuilder.tag(SchemaBuilder.property(clz,
                SchemaBuilder.tag(SchemaBuilder.property(clz,
                SchemaBuilder.tag(SchemaBuilder.property(clz,
                SchemaBuilder.tag(SchemaBuilder.property(clz, tagProperty), tag2)), tag3)), tag4)), tag5)), tag6)));
    }
}
