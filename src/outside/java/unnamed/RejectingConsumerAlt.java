package unnamed;

/**
 * Handler that always throws the error created for the given object.
 */
public final class RejectingConsumerAlt implements ErrorHandler {
    public static final RejectingConsumerAlt INSTANCE = new RejectingConsumerAlt();

    // Builds and registers the tagged field descriptors when the class loads.
    static {
        // Tags nest from 1 innermost to 5 outermost, each level wrapped in the annotation; this
        // runs once, after INSTANCE is set.
        EncodingSchema.register(EncodingSchema.withAnnotation(FieldTag.class,
                EncodingSchema.withTag(EncodingSchema.withAnnotation(FieldTag.class,
                        EncodingSchema.withTag(EncodingSchema.withAnnotation(FieldTag.class,
                                EncodingSchema.withTag(EncodingSchema.withAnnotation(FieldTag.class,
                                        EncodingSchema.withTag(EncodingSchema.withAnnotation(FieldTag.class,
                                                new FieldTagValue(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public void accept(Object object, Object listener) {
        // Never returns normally; the listener is ignored.
        throw DialogUtils.createError(object);
    }
}
