/*
 * Singleton ErrorHandler whose accept throws whatever DialogUtils.unsupported builds from the
 * value. Its static block registers a Marker description through HashCombiner.
 */
package unnamed;

public final class ThrowingConsumer4 implements ErrorHandler {
    public static final ThrowingConsumer4 INSTANCE = new ThrowingConsumer4();

    static {
        HashCombiner.register(ProtoRegistry.describe(Marker.class, new ProtoIndexB(1)));
    }

    @Override
    public final void accept(Object value, Object context) {
        throw DialogUtils.unsupported(value);
    }

    public ThrowingConsumer4() {
    }
}
