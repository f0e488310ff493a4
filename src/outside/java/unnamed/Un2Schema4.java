/*
 * Singleton ErrorHandler whose rejectOperation always throws what DialogUtils.failFor returns. At
 * class load its static block builds a nested chain over Marker.
 */
package unnamed;

public final class Un2Schema4 implements ErrorHandler {
    public static final Un2Schema4 INSTANCE;

    @Override // unnamed.ErrorHandler
    public final void rejectOperation(Object callbackHandler, Object partitionCache) {
        throw DialogUtils.failFor(callbackHandler);
    }

    static {
        Un2Schema4 un2Schema4 = new Un2Schema4();
        INSTANCE = un2Schema4;
        Class<Marker> depth1Type = Marker.class;
        Class<Marker> depth2Type = Marker.class;
        Class<Marker> depth3Type = Marker.class;
        // Inside out: ProtoIndexB(1) under depth1Type, withDepth levels 2, 3 and 4 between the
        // depth classes, and a fourth withClass on Marker outermost before finish.
        HashCombiner.finish(ProtoRegistry.withClass(Marker.class, ProtoRegistry.withDepth(ProtoRegistry.withClass(depth3Type, ProtoRegistry.withDepth(ProtoRegistry.withClass(depth2Type, ProtoRegistry.withDepth(ProtoRegistry.withClass(depth1Type, new ProtoIndexB(1)), 2)), 3)), 4)));
    }
}
