/*
 * Singleton error handler. Its class initializer registers with HashCombiner a ProtoRegistry entry
 * for Marker nested six levels deep, with spec indexes 1 to 6 starting from ProtoIndexB(1). Its
 * handle method always throws the exception that DialogUtils.unsupported builds for the original
 * value.
 */
package unnamed;

public final class MarkerNestedBinding implements ErrorHandler {
    public static final MarkerNestedBinding INSTANCE = new MarkerNestedBinding();

    static {
        Class<Marker> cls0 = Marker.class;
        Class<Marker> cls1 = Marker.class;
        Class<Marker> cls2 = Marker.class;
        Class<Marker> cls3 = Marker.class;
        Class<Marker> cls4 = Marker.class;
        HashCombiner.register(ProtoRegistry.entry(Marker.class, ProtoRegistry.withSpec(ProtoRegistry.entry(cls4, ProtoRegistry.withSpec(ProtoRegistry.entry(cls3, ProtoRegistry.withSpec(ProtoRegistry.entry(cls2, ProtoRegistry.withSpec(ProtoRegistry.entry(cls1, ProtoRegistry.withSpec(ProtoRegistry.entry(cls0, new ProtoIndexB(1)), 2)), 3)), 4)), 5)), 6)));
    }

    @Override
    public final void handle(Object original, Object message) {
        throw DialogUtils.unsupported(original);
    }
}
