/*
 * Singleton ErrorHandler whose rejectOperation always throws the DialogUtils.failFor result. At
 * class load it builds a short nested HashCombiner chain over ProtoTypeC.
 */
package unnamed;

public final class Jh2Schema4 implements ErrorHandler {
    public static final Jh2Schema4 INSTANCE;

    @Override // unnamed.ErrorHandler
    public final void rejectOperation(Object callbackHandler, Object partitionCache) {
        throw DialogUtils.failFor(callbackHandler);
    }

    static {
        Jh2Schema4 jh2Schema4 = new Jh2Schema4();
        INSTANCE = jh2Schema4;
        Class<ProtoTypeC> depth1Type = ProtoTypeC.class;
        Class<ProtoTypeC> depth2Type = ProtoTypeC.class;
        Class<ProtoTypeC> depth3Type = ProtoTypeC.class;
        // Built inside out: depth1Type around KeyStubA(1), withDepth levels 2, 3 and 4 between the
        // classes, then an outer withClass adds ProtoTypeC a fourth time.
        HashCombiner.finish(HashCombiner.withClass(ProtoTypeC.class, HashCombiner.withDepth(HashCombiner.withClass(depth3Type, HashCombiner.withDepth(HashCombiner.withClass(depth2Type, HashCombiner.withDepth(HashCombiner.withClass(depth1Type, new KeyStubA(1)), 2)), 3)), 4)));
    }
}
