/*
 * Singleton ErrorHandler whose accept never returns normally: it throws DialogUtils.e of its first
 * argument and ignores the second.
 */
package unnamed;

public final class ThrowingAcceptorNested implements ErrorHandler {
    public static final ThrowingAcceptorNested INSTANCE = new ThrowingAcceptorNested();

    static {
        // Runs once at class load, nesting HashCombiner calls for ProtoTypeC with the values 1 to
        // 6 around KeyStubA(1).
        HashCombiner.w(HashCombiner.n(ProtoTypeC.class, HashCombiner.q(HashCombiner.n(ProtoTypeC.class, HashCombiner.q(HashCombiner.n(ProtoTypeC.class, HashCombiner.q(HashCombiner.n(ProtoTypeC.class, HashCombiner.q(HashCombiner.n(ProtoTypeC.class, HashCombiner.q(HashCombiner.n(ProtoTypeC.class, new KeyStubA(1)), 2)), 3)), 4)), 5)), 6)));
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        throw DialogUtils.e(obj);
    }
}
