/*
 * Singleton ErrorHandler whose rejectOperation always throws the DialogUtils.failFor result. Its
 * static initializer builds one nested ProtoRegistry chain over Marker and finishes it.
 */
package unnamed;

public final class Un2Schema5 implements ErrorHandler {
    public static final Un2Schema5 INSTANCE;

    @Override // unnamed.ErrorHandler
    public final void rejectOperation(Object callbackHandler, Object partitionCache) {
        throw DialogUtils.failFor(callbackHandler);
    }

    static {
        Un2Schema5 un2Schema5 = new Un2Schema5();
        INSTANCE = un2Schema5;
        Class<Marker> depth1Type = Marker.class;
        Class<Marker> depth2Type = Marker.class;
        Class<Marker> depth3Type = Marker.class;
        Class<Marker> depth4Type = Marker.class;
        // Inside out: ProtoIndexB(1) under depth1Type, withDepth levels 2 through 5 between the
        // four depth classes, and a fifth withClass on Marker outermost. HashCombiner.finish runs
        // once at class load.
        HashCombiner.finish(ProtoRegistry.withClass(Marker.class,
                ProtoRegistry.withDepth(ProtoRegistry.withClass(depth4Type, ProtoRegistry.withDepth(ProtoRegistry.withClass(depth3Type, ProtoRegistry.withDepth(ProtoRegistry.withClass(depth2Type, ProtoRegistry.withDepth(ProtoRegistry.withClass(depth1Type, new ProtoIndexB(1)), 2)), 3)), 4)), 5)));
    }
}
