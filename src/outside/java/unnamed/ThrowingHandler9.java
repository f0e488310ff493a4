/*
 * ErrorHandler singleton whose accept always throws whatever DialogUtils.error(value) returns,
 * ignoring target. Class loading first passes a two-level Marker binding, with indices 1 and 2, to
 * HashCombiner.combine.
 */
package unnamed;

public final class ThrowingHandler9
        implements ErrorHandler {
    public static final ThrowingHandler9 INSTANCE = new ThrowingHandler9();

    static {
        Class<Marker> markerClass = Marker.class;
        HashCombiner.combine(ProtoRegistry.bind(markerClass, ProtoRegistry.withIndex(ProtoRegistry.bind(markerClass, new ProtoIndexB(1)), 2)));
    }

    @Override
    public final void accept(Object value, Object target) {
        throw DialogUtils.error(value);
    }
}
