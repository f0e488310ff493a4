/*
 * Singleton serializer whose accept always throws. Its class initializer registers a chain that
 * starts with ProtoTypeC bound to KeyStubA(1) and wraps it with indices 2 through 5.
 */
package unnamed;

public final class ThrowingCodec6 implements ProtoSerializer {

    public static final ThrowingCodec6 INSTANCE = new ThrowingCodec6();

    static {
        ProtoFields.register(ProtoFields.bind(ProtoTypeC.class,
                ProtoFields.withIndex(ProtoFields.bind(ProtoTypeC.class,
                ProtoFields.withIndex(ProtoFields.bind(ProtoTypeC.class,
                ProtoFields.withIndex(ProtoFields.bind(ProtoTypeC.class,
                ProtoFields.withIndex(ProtoFields.bind(ProtoTypeC.class, new KeyStubA(1)), 2)),
                3)), 4)), 5)));
    }

    @Override
    public final void accept(Object target, Object value) {
        throw DialogUtils.createUnsupported(target);
    }
}
