/*
 * A singleton ValueHandler whose accept always throws the exception from Errors.unexpected for the
 * given value. Loading the class builds a deeper FieldAnnotation schema from a field property
 * created with 1.
 */
package unnamed;

public final class Rg2DeepChainHandler implements ValueHandler {

    public static final Rg2DeepChainHandler INSTANCE = new Rg2DeepChainHandler();

    @Override
    public final void accept(Object value, Object context) {
        throw Errors.unexpected(value);
    }

    static {
        FieldAnnotationImpl fieldProperty = new FieldAnnotationImpl(1);
        int tag2 = 2, tag3=tag2+1, tag4=tag3+1, tag5=tag4+1, tag6=tag5+1;
        Class<FieldAnnotation> clz = FieldAnnotation.class;
        // Five levels: tags 2 through 6 are applied from the innermost call outward, and each
        // tagged result is wrapped again in fieldProperty for FieldAnnotation.
        SchemaBuilder.build(SchemaBuilder.fieldProperty(clz, SchemaBuilder.fieldTag(SchemaBuilder.fieldProperty(clz,
                SchemaBuilder.fieldTag(SchemaBuilder.fieldProperty(clz,
                SchemaBuilder.fieldTag(SchemaBuilder.fieldProperty(clz,
                SchemaBuilder.fieldTag(SchemaBuilder.fieldProperty(clz,
                SchemaBuilder.fieldTag(SchemaBuilder.fieldProperty(clz, fieldProperty), tag2)), tag3)), tag4)), tag5)), tag6)));
    }
}
