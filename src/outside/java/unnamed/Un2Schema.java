/*
 * Singleton ErrorHandler whose rejectOperation always throws the DialogUtils.failFor result. Its
 * static block nests ProtoIndexB(1) inside withClass over Marker, then withDepth levels 2 and 3
 * and an outer withClass. HashCombiner.finish runs once on the result.
 */
package unnamed;

public final class Un2Schema implements ErrorHandler {
    public static final Un2Schema INSTANCE;

    @Override // unnamed.ErrorHandler
    public final void rejectOperation(Object callbackHandler, Object partitionCache) {
        throw DialogUtils.failFor(callbackHandler);
    }

    static {
        Un2Schema un2Schema = new Un2Schema();
        INSTANCE = un2Schema;
        Class<Marker> depth1Type = Marker.class;
        Class<Marker> depth2Type = Marker.class;
        HashCombiner.finish(ProtoRegistry.withClass(Marker.class, ProtoRegistry.withDepth(ProtoRegistry.withClass(depth2Type, ProtoRegistry.withDepth(ProtoRegistry.withClass(depth1Type, new ProtoIndexB(1)), 2)), 3)));
    }
}
