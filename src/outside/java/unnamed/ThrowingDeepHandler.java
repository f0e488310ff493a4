/*
 * A singleton error handler that never returns: handle converts the exception with
 * DialogUtils.toThrowable and throws the result. Loading the class also passes a five-level
 * ProtobufTag chain, tags 1 to 5, to SharedUtils.build.
 */
package unnamed;

public final class ThrowingDeepHandler implements ErrorHandler {
    public static final ThrowingDeepHandler INSTANCE;
    public ThrowingDeepHandler() {
    }

    @Override
    public final void handle(Object exception, Object coroutine) {
        throw DialogUtils.toThrowable(exception);
    }

    static { // Class initializer
        ThrowingDeepHandler instance = new ThrowingDeepHandler();
        INSTANCE = instance;
        // Built from the inside out: ProtobufTagImpl(1) is wrapped, tagged 2, wrapped again, and
        // so on up to tag 5.
        SharedUtils.build(SharedUtils.withAnnotation(ProtobufTag.class,
                SharedUtils.withTag(SharedUtils.withAnnotation(ProtobufTag.class,
                SharedUtils.withTag(SharedUtils.withAnnotation(ProtobufTag.class,
                SharedUtils.withTag(SharedUtils.withAnnotation(ProtobufTag.class,
                SharedUtils.withTag(SharedUtils.withAnnotation(ProtobufTag.class, new ProtobufTagImpl(1)), 2)), 3)), 4)), 5)));
    }
}
