/*
 * Encoder that rejects every value by throwing the exception DialogUtils builds for it. When the
 * class loads, its static block registers a chain of five ProtoTypeC bindings, tagged 2 through 5,
 * with HashCombiner.
 */
package unnamed;

public final class ThrowingEncoder implements ErrorHandler {

    public static final ThrowingEncoder INSTANCE = new ThrowingEncoder();

    @Override
    public void encode(final Object value, final Object key) {
        throw DialogUtils.unsupportedOperation(value);
    }

    static {
        HashCombiner.register(HashCombiner.bind(ProtoTypeC.class, HashCombiner.withTag(HashCombiner.bind(ProtoTypeC.class, HashCombiner.withTag(HashCombiner.bind(ProtoTypeC.class, HashCombiner.withTag(HashCombiner.bind(ProtoTypeC.class, HashCombiner.withTag(HashCombiner.bind(ProtoTypeC.class, new KeyStubA(1)), 2)), 3)), 4)), 5)));
    }
}
