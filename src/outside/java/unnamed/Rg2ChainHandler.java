/*
 * A singleton ValueHandler whose accept always throws the exception built by Errors.unexpected for
 * the value. Loading the class builds a FieldAnnotation schema by wrapping a field property
 * created with 1.
 */
package unnamed;

public final class Rg2ChainHandler implements ValueHandler {
    public static final Rg2ChainHandler INSTANCE = new Rg2ChainHandler();

    @Override
    public final void accept(Object value, Object context) {
        throw Errors.unexpected(value);
    }

    static {
        FieldAnnotationImpl fieldProperty = new FieldAnnotationImpl(1);
        Class<FieldAnnotation> clz = FieldAnnotation.class;
        final int firstTag = 2;
        // The innermost call runs first: tag 2 wraps the base property, then that result is
        // wrapped again and tagged 3.
        SchemaBuilder.build(SchemaBuilder.fieldProperty(clz, SchemaBuilder.fieldTag(SchemaBuilder.fieldProperty(clz, SchemaBuilder.fieldTag(SchemaBuilder.fieldProperty(clz, fieldProperty), firstTag)), firstTag + 1)));
    }

}
