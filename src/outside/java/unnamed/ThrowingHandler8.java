/*
 * Singleton ErrorHandler whose handle throws the error DialogUtils.errorFor builds from its first
 * argument and ignores the second.
 */
package unnamed;

public final class ThrowingHandler8 implements ErrorHandler {
    public static final ThrowingHandler8 INSTANCE = new ThrowingHandler8();

    static {
        // Builds from the inside out: ProtoTypeA(1) is wrapped with ProtoMarker, indexed with 2,
        // and wrapped again. The same steps repeat for indices 3, 4 and 5, and the result is
        // registered with HashCombiner.
        HashCombiner.register(ProtoIndexB.wrap(ProtoMarker.class,
                ProtoIndexB.index(ProtoIndexB.wrap(ProtoMarker.class,
                        ProtoIndexB.index(ProtoIndexB.wrap(ProtoMarker.class,
                                ProtoIndexB.index(ProtoIndexB.wrap(ProtoMarker.class,
                                        ProtoIndexB.index(ProtoIndexB.wrap(ProtoMarker.class, new ProtoTypeA(1)), 2)
                                ), 3)
                        ), 4)
                ), 5)));
    }

    @Override
    public final void handle(Object obj, Object obj2) {
        throw DialogUtils.errorFor(obj);
    }
}
