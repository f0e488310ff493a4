/*
 * Singleton ErrorHandler whose fail throws the exception DialogUtils builds from the first
 * argument and ignores the second.
 */
package unnamed;

public final class ThrowingHandlerC implements ErrorHandler {
    public static final ThrowingHandlerC INSTANCE = new ThrowingHandlerC();

    static {
        int INDEX = 1;
        int ID = 2;
        int ID2 = 3;
        Class TYPE = Marker.class;
        // Builds the nesting with ProtoRegistry's bind and chain for Marker, three deep with 2 and
        // then 3, and registers it through HashCombiner.
        HashCombiner.register(ProtoRegistry.bind(TYPE, 
                ProtoRegistry.chain(ProtoRegistry.bind(TYPE, 
                ProtoRegistry.chain(ProtoRegistry.bind(TYPE, new ProtoIndexB(INDEX)), ID)), 
                ID2)));
    }

    @Override
    public final void fail(Object first, Object second) {
        throw DialogUtils.toException(first);
    }
}
