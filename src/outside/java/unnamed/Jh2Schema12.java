/*
 * Singleton ErrorHandler that rejects every operation by throwing what DialogUtils.failFor returns
 * for the handler. Its static initializer creates INSTANCE and then builds one deeply nested
 * HashCombiner chain over ProtoTypeC, finished once at class load.
 */
package unnamed;

public final class Jh2Schema12 implements ErrorHandler {
    public static final Jh2Schema12 INSTANCE;

    @Override // unnamed.ErrorHandler
    public final void rejectOperation(Object callbackHandler, Object partitionCache) {
        // partitionCache is not read. Only the handler decides the exception.
        throw DialogUtils.failFor(callbackHandler);
    }

    static {
        Jh2Schema12 jh2Schema12 = new Jh2Schema12();
        INSTANCE = jh2Schema12;
        // All eleven locals hold the same class, ProtoTypeC.class. They only name the nesting
        // levels.
        Class<ProtoTypeC> depth1Type = ProtoTypeC.class;
        Class<ProtoTypeC> depth2Type = ProtoTypeC.class;
        Class<ProtoTypeC> depth3Type = ProtoTypeC.class;
        Class<ProtoTypeC> depth4Type = ProtoTypeC.class;
        Class<ProtoTypeC> depth5Type = ProtoTypeC.class;
        Class<ProtoTypeC> depth6Type = ProtoTypeC.class;
        Class<ProtoTypeC> depth7Type = ProtoTypeC.class;
        Class<ProtoTypeC> depth8Type = ProtoTypeC.class;
        Class<ProtoTypeC> depth9Type = ProtoTypeC.class;
        Class<ProtoTypeC> depth10Type = ProtoTypeC.class;
        Class<ProtoTypeC> depth11Type = ProtoTypeC.class;
        // The chain is built inside out. depth1Type wraps a KeyStubA(1), withDepth tags each step
        // with levels 2 through 12 in turn, and the outermost withClass adds ProtoTypeC a twelfth
        // time before finish.
        HashCombiner.finish(HashCombiner.withClass(ProtoTypeC.class,
                HashCombiner.withDepth(HashCombiner.withClass(depth11Type,
                HashCombiner.withDepth(HashCombiner.withClass(depth10Type,
                HashCombiner.withDepth(HashCombiner.withClass(depth9Type,
                HashCombiner.withDepth(HashCombiner.withClass(depth8Type,
                HashCombiner.withDepth(HashCombiner.withClass(depth7Type,
                HashCombiner.withDepth(HashCombiner.withClass(depth6Type,
                HashCombiner.withDepth(HashCombiner.withClass(depth5Type,
                HashCombiner.withDepth(HashCombiner.withClass(depth4Type,
                HashCombiner.withDepth(HashCombiner.withClass(depth3Type,
                HashCombiner.withDepth(HashCombiner.withClass(depth2Type,
                HashCombiner.withDepth(HashCombiner.withClass(depth1Type, new KeyStubA(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)), 10)), 11)), 12)));
    }
}
