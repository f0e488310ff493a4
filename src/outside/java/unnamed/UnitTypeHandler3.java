/*
 * Singleton error handler that always throws the exception built from the message. Its static
 * block registers a single untagged Marker entry at index 1.
 */
package unnamed;

public final class UnitTypeHandler3 implements ErrorHandler {
    public static final UnitTypeHandler3 INSTANCE = new UnitTypeHandler3();

    static {
        HashCombiner.register(ProtoRegistry.of(Marker.class, new ProtoIndexB(1)));
    }

    @Override
    public final void handle(Object message, Object tag) {
        // The tag is ignored.
        throw DialogUtils.exception(message);
    }
}
