/*
 * Singleton error handler that always throws the exception built from its first argument. Its
 * static block registers a Marker chain nested four deep, tagged 2, 3 and 4, around index 1.
 */
package unnamed;

public final class UnitTypeHandler2 implements ErrorHandler {
    public static final UnitTypeHandler2 INSTANCE = new UnitTypeHandler2();

    static {
        HashCombiner.register(ProtoRegistry.of(Marker.class, ProtoRegistry.withTag(ProtoRegistry.of(Marker.class, ProtoRegistry.withTag(ProtoRegistry.of(Marker.class, ProtoRegistry.withTag(ProtoRegistry.of(Marker.class, new ProtoIndexB(1)), 2)), 3)), 4)));
    }

    @Override
    public final void handle(Object obj, Object obj2) {
        // The second argument is ignored, and the method never returns normally.
        throw DialogUtils.exception(obj);
    }
}
