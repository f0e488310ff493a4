/*
 * Singleton error handler whose handle method always throws the exception DialogUtils builds from
 * the message. Its static block registers a Marker chain nested three deep, tagged 2 and 3, around
 * index 1.
 */
package unnamed;

public final class UnitTypeHandler implements ErrorHandler {
    public static final UnitTypeHandler INSTANCE = new UnitTypeHandler();

    static {
        HashCombiner.register(ProtoRegistry.of(Marker.class, ProtoRegistry.withTag(ProtoRegistry.of(Marker.class, ProtoRegistry.withTag(ProtoRegistry.of(Marker.class, new ProtoIndexB(1)), 2)), 3)));
    }

    @Override
    public final void handle(Object message, Object tag) {
        // The tag is ignored, and this method never returns normally.
        throw DialogUtils.exception(message);
    }
}
