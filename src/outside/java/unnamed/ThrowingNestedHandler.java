/*
 * A singleton error handler whose handle always throws the Throwable built by
 * DialogUtils.toThrowable. Loading the class also passes SharedUtils.build a two-level ProtobufTag
 * chain: ProtobufTagImpl(1), then tag 2.
 */
package unnamed;

public final class ThrowingNestedHandler implements ErrorHandler {
    public static final ThrowingNestedHandler INSTANCE;
    public ThrowingNestedHandler() {
    }

    @Override
    public final void handle(Object exception, Object coroutine) {
        throw DialogUtils.toThrowable(exception);
    }

    static { // Class initializer
        ThrowingNestedHandler instance = new ThrowingNestedHandler();
        INSTANCE = instance;
        SharedUtils.build(SharedUtils.withAnnotation(ProtobufTag.class,
                SharedUtils.withTag(SharedUtils.withAnnotation(ProtobufTag.class, new ProtobufTagImpl(1)), 2)));
    }
}
