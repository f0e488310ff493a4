/*
 * Shared error handler whose accept always throws DialogUtils.exceptionFor of its first argument
 * and ignores the second; loading the class also runs one HashCombiner.w call.
 */
package unnamed;

public final class FailingConsumer implements ErrorHandler {
    public static final FailingConsumer INSTANCE;

    static {
        FailingConsumer failingConsumer = new FailingConsumer();
        INSTANCE = failingConsumer;
        HashCombiner.w(ProtoRegistry.b(Marker.class, ProtoRegistry.c(ProtoRegistry.b(Marker.class, new ProtoIndexB(1)), 2)));
    }

    @Override // unnamed.ErrorHandler
    public final void accept(Object obj, Object obj2) {
        throw DialogUtils.exceptionFor(obj);
    }
}
