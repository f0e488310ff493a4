/*
 * Error handler singleton whose accept never returns: it throws the runtime exception that
 * DialogUtils.toRuntimeException builds from errorState, ignoring context.
 */
package unnamed;

public final class ThrowingConsumer3 implements ErrorHandler {
    public static final ThrowingConsumer3 INSTANCE = new ThrowingConsumer3();

    static {
        // Loading the class also registers with HashCombiner a chain of Marker bindings at indexes
        // 4, 3 and 2 wrapped around a ClassOrienter(1).
        HashCombiner.register(ProtoRegistry.bindType(Marker.class, ProtoRegistry.bindIndex(
                ProtoRegistry.bindType(Marker.class, ProtoRegistry.bindIndex(
                        ProtoRegistry.bindType(Marker.class, ProtoRegistry.bindIndex(
                                ProtoRegistry.bindType(Marker.class, new ClassOrienter(1)), 2)), 3)), 4)));
    }

    @Override
    public final void accept(Object errorState, Object context) {
        throw DialogUtils.toRuntimeException(errorState);
    }
}
