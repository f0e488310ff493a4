/*
 * Singleton ErrorHandler whose accept always throws DialogUtils.e of its first argument; class
 * load makes one HashCombiner call.
 */
package unnamed;

public final class ThrowingAcceptorSingle implements ErrorHandler {
    public static final ThrowingAcceptorSingle INSTANCE = new ThrowingAcceptorSingle();

    static {
        HashCombiner.w(HashCombiner.n(ProtoTypeC.class, new KeyStubA(1)));
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        throw DialogUtils.e(obj);
    }
}
