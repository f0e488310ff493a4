/*
 * Singleton that registers ProtoTypeC bound to KeyStubA(1) when loaded, and throws from every
 * accept call.
 */
package unnamed;

public final class ThrowingCodec2 implements ProtoSerializer {

    public static final ThrowingCodec2 INSTANCE = new ThrowingCodec2();

    static {
        ProtoFields.register(ProtoFields.bind(
                ProtoTypeC.class,
                new KeyStubA(1)
        ));
    }

    @Override
    public final void accept(Object target, Object value) {
        throw DialogUtils.createUnsupported(target);
    }
}
