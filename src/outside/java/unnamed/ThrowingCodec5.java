/*
 * Singleton serializer whose accept always throws. Its class initializer registers ProtoTypeC
 * bound to KeyStubA(1), wrapped once with withIndex 2 and bound again.
 */
package unnamed;

public final class ThrowingCodec5 implements ProtoSerializer {

    public static final ThrowingCodec5 INSTANCE = new ThrowingCodec5();

    static {
        ProtoFields.register(
                ProtoFields.bind(
                        ProtoTypeC.class,
                        ProtoFields.withIndex(
                                ProtoFields.bind(
                                        ProtoTypeC.class,
                                        new KeyStubA(1)
                                ),
                                2
                        )
                )
        );
    }

    @Override
    public final void accept(Object target, Object value) {
        throw DialogUtils.createUnsupported(target);
    }
}
