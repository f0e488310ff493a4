/*
 * A singleton error handler that always throws what DialogUtils.toThrowable returns for the
 * exception. Its static block builds a three-level ProtobufTag chain, innermost tag 1 up to tag 3,
 * and passes it to SharedUtils.build.
 */
package unnamed;

public final class ThrowingSingleHandler implements ErrorHandler {
    public static final ThrowingSingleHandler INSTANCE;
    public ThrowingSingleHandler() {
    }

    @Override
    public final void handle(Object exception, Object coroutine) {
        throw DialogUtils.toThrowable(exception);
    }

    static { // Class initializer
        ThrowingSingleHandler instance = new ThrowingSingleHandler();
        INSTANCE = instance;
        SharedUtils.build(SharedUtils.withAnnotation(ProtobufTag.class,
                SharedUtils.withTag(SharedUtils.withAnnotation(ProtobufTag.class,
                SharedUtils.withTag(SharedUtils.withAnnotation(ProtobufTag.class, new ProtobufTagImpl(1)), 2)), 3)));
    }
}
