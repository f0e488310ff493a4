/*
 * Singleton ErrorHandler whose handle always throws the error DialogUtils.createError builds from
 * the first argument, ignoring the second.
 */
package unnamed;

public final class ExceptionThrowingHandler implements ErrorHandler {
    public static final ExceptionThrowingHandler INSTANCE;

    @Override
    public final void handle(Object obj, Object other) {
        throw DialogUtils.createError(obj);
    }

    static {
        // Runs once at class initialization: sets INSTANCE, then registers with HashCombiner a
        // ProtoTypeC binding nested three levels deep.
        ExceptionThrowingHandler exceptionThrowingHandler = new ExceptionThrowingHandler();
        INSTANCE = exceptionThrowingHandler;
        Class<ProtoTypeC> cls = ProtoTypeC.class;
        Class<ProtoTypeC> outerCls = ProtoTypeC.class;
        HashCombiner.register(HashCombiner.bind(ProtoTypeC.class, HashCombiner.wrap(HashCombiner.bind(outerCls, HashCombiner.wrap(HashCombiner.bind(cls, new KeyStubA(1)), 2)), 3)));
    }
}
