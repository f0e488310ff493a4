/*
 * Behaves like FailingConsumer: accept always throws DialogUtils.exceptionFor of its first
 * argument, and class loading runs the same HashCombiner.w call.
 */
package unnamed;

public final class ThrowingConsumer2 implements ErrorHandler {
    public static final ThrowingConsumer2 INSTANCE;

    static {
        ThrowingConsumer2 throwingConsumer2 = new ThrowingConsumer2();
        INSTANCE = throwingConsumer2;
        HashCombiner.w(ProtoRegistry.b(Marker.class, ProtoRegistry.c(ProtoRegistry.b(Marker.class, new ProtoIndexB(1)), 2)));
    }

    @Override // unnamed.ErrorHandler
    public final void accept(Object obj, Object obj2) {
        throw DialogUtils.exceptionFor(obj);
    }
}
