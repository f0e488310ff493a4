/*
 * Serializer singleton whose accept always throws the exception from
 * DialogUtils.createUnsupported.
 */
package unnamed;

public final class ThrowingCodec4 implements ProtoSerializer {

    public static final ThrowingCodec4 INSTANCE = new ThrowingCodec4();

    static {
        // Built with ProtoFieldBinder: Marker bound to ProtoIndexB(1), wrapped by withIndex 2 and
        // 3 with a bind around each, then registered through ProtoFields.
        ProtoFields.register(
                ProtoFieldBinder.bind(
                        Marker.class,
                        ProtoFieldBinder.withIndex(
                                ProtoFieldBinder.bind(
                                        Marker.class,
                                        ProtoFieldBinder.withIndex(
                                                ProtoFieldBinder.bind(
                                                        Marker.class,
                                                        new ProtoIndexB(1)
                                                ),
                                                2)
                                ),
                                3)
                )
        );
    }

    @Override
    public final void accept(Object target, Object value) {
        throw DialogUtils.createUnsupported(target);
    }
}
