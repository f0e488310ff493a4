/*
 * Singleton ErrorHandler whose accept never returns normally: it throws DialogUtils.e of its first
 * argument.
 */
package unnamed;

public final class ThrowingAcceptorMarker implements ErrorHandler {
    public static final ThrowingAcceptorMarker INSTANCE = new ThrowingAcceptorMarker();

    static {
        // Runs once at class load, nesting calls for Marker with the values 1 to 4.
        HashCombiner.w(ProtoRegistry.b(Marker.class, ProtoRegistry.c(ProtoRegistry.b(Marker.class, ProtoRegistry.c(ProtoRegistry.b(Marker.class, ProtoRegistry.c(ProtoRegistry.b(Marker.class, new ProtoIndexB(1)), 2)), 3)), 4)));
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        throw DialogUtils.e(obj);
    }
}
