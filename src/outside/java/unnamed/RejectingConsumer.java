package unnamed;

/**
 * Handler that always throws the error created for the given object.
 */
public final class RejectingConsumer implements ErrorHandler {
    public static final RejectingConsumer INSTANCE = new RejectingConsumer();

    // Builds and registers the tagged field descriptors when the class loads.
    static {
        // Runs once when the class loads, after INSTANCE has been set.
        EncodingSchema.register(EncodingSchema.withAnnotation(FieldTag.class,
                EncodingSchema.withTag(EncodingSchema.withAnnotation(FieldTag.class,
                        EncodingSchema.withTag(EncodingSchema.withAnnotation(FieldTag.class, new FieldTagValue(1)), 2)),
                        3)));
    }

    @Override
    public void accept(Object object, Object listener) {
        // Never returns normally: the error made from the object is thrown and the listener is
        // ignored.
        throw DialogUtils.createError(object);
    }
}
