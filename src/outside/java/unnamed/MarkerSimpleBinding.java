/*
 * Singleton error handler. Its class initializer registers a ProtoRegistry entry for Marker nested
 * three levels deep, with indexes 1 to 3. Its handle method always throws DialogUtils.unsupported
 * for the original value.
 */
package unnamed;

public final class MarkerSimpleBinding implements ErrorHandler {
    public static final MarkerSimpleBinding INSTANCE = new MarkerSimpleBinding();

    static {
        Class<Marker> cls0 = Marker.class;
        Class<Marker> cls1 = Marker.class;
        HashCombiner.register(ProtoRegistry.entry(Marker.class, ProtoRegistry.withSpec(ProtoRegistry.entry(cls1, ProtoRegistry.withSpec(ProtoRegistry.entry(cls0, new ProtoIndexB(1)), 2)), 3)));
    }

    @Override
    public final void handle(Object original, Object message) {
        throw DialogUtils.unsupported(original);
    }
}
