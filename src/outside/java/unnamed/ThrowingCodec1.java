/*
 * Serializer singleton whose accept always throws the exception from
 * DialogUtils.createUnsupported.
 */
package unnamed;

public final class ThrowingCodec1 implements ProtoSerializer {

    public static final ThrowingCodec1 INSTANCE = new ThrowingCodec1();

    static {
        // Registers one nested binding: ProtoTypeC bound to KeyStubA(1), wrapped alternately in
        // withIndex and bind for indices 2 through 7.
        ProtoFields.register(ProtoFields.bind(ProtoTypeC.class,
                ProtoFields.withIndex(ProtoFields.bind(ProtoTypeC.class,
                ProtoFields.withIndex(ProtoFields.bind(ProtoTypeC.class,
                ProtoFields.withIndex(ProtoFields.bind(ProtoTypeC.class,
                ProtoFields.withIndex(ProtoFields.bind(ProtoTypeC.class,
                ProtoFields.withIndex(ProtoFields.bind(ProtoTypeC.class,
                ProtoFields.withIndex(ProtoFields.bind(ProtoTypeC.class, new KeyStubA(1)), 2)),
                3)), 4)), 5)), 6)), 7)));
    }

    @Override
    public final void accept(Object target, Object value) {
        throw DialogUtils.createUnsupported(target);
    }
}
