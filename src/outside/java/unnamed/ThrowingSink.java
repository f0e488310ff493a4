/*
 * Error handler singleton that never returns normally: handle converts the value to a throwable
 * through DialogUtils and throws it, ignoring output. The static block nests four Marker bindings,
 * tagged 2, 3 and 4, around an index of 1 and hands the result to HashCombiner.retain.
 */
package unnamed;

public final class ThrowingSink implements ErrorHandler {
    public static final ThrowingSink INSTANCE = new ThrowingSink();

    @Override
    public final void handle(Object value, Object output) {
        throw DialogUtils.toThrowable(value);
    }

    static {
        HashCombiner.retain(ProtoRegistry.bind(
                Marker.class,
                ProtoRegistry.withTag(
                        ProtoRegistry.bind(Marker.class,
                                ProtoRegistry.withTag(
                                        ProtoRegistry.bind(Marker.class,
                                                ProtoRegistry.withTag(
                                                        ProtoRegistry.bind(Marker.class, new ProtoIndexB(1)),
                                                        2)),
                                        3)),
                        4)));
    }
}
