/*
 * ErrorHandler singleton whose accept always throws whatever DialogUtils.error(value) returns,
 * ignoring target; loading the class first builds a nested ProtoRegistry binding and passes it to
 * HashCombiner.combine.
 */
package unnamed;

public final class FailingHandler2
        implements ErrorHandler {
    public static final FailingHandler2 INSTANCE = new FailingHandler2();

    static {
        Class<Marker> markerClass = Marker.class;
        Class<Marker> markerClass2 = Marker.class;
        Class<Marker> markerClass3 = Marker.class;
        // The binding is built from the inside out: bind with ProtoIndexB(1), then withIndex 2, 3
        // and 4, each wrapped in another bind.
        HashCombiner.combine(ProtoRegistry.bind(markerClass, ProtoRegistry.withIndex(ProtoRegistry.bind(markerClass3, ProtoRegistry.withIndex(ProtoRegistry.bind(markerClass2, ProtoRegistry.withIndex(ProtoRegistry.bind(markerClass, new ProtoIndexB(1)), 2)), 3)), 4)));
    }

    @Override
    public final void accept(Object value, Object target) {
        throw DialogUtils.error(value);
    }
}
