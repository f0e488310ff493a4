/*
 * Singleton ErrorHandler that always throws the error DialogUtils.createError builds from its
 * first argument; loading the class also registers a two-level ProtoTypeC binding with
 * HashCombiner.
 */
package unnamed;

public final class ThrowingErrorHandler implements ErrorHandler {
    public static final ThrowingErrorHandler INSTANCE;

    @Override
    public final void handle(Object obj, Object other) {
        throw DialogUtils.createError(obj);
    }

    static {
        ThrowingErrorHandler throwingErrorHandler = new ThrowingErrorHandler();
        INSTANCE = throwingErrorHandler;
        Class<ProtoTypeC> cls = ProtoTypeC.class;
        HashCombiner.register(HashCombiner.bind(ProtoTypeC.class, HashCombiner.wrap(HashCombiner.bind(cls, new KeyStubA(1)), 2)));
    }
}
