/*
 * Serializer singleton whose accept always throws; loading the class registers one chain of
 * optional bindings.
 */
package unnamed;

public final class ThrowingCodec3 implements ProtoSerializer {

    public static final ThrowingCodec3 INSTANCE = new ThrowingCodec3();

    static {
        // The innermost link is MarkerAnnotation bound to IndexSpec(1). Each level wraps it with
        // withIndexOptional, for indices 2 through 9, and bindOptional again, and the whole chain
        // goes to ProtoFields.register.
        ProtoFields.register(ProtoFields.bindOptional(MarkerAnnotation.class,
                ProtoFields.withIndexOptional(ProtoFields.bindOptional(MarkerAnnotation.class,
                ProtoFields.withIndexOptional(ProtoFields.bindOptional(MarkerAnnotation.class,
                ProtoFields.withIndexOptional(ProtoFields.bindOptional(MarkerAnnotation.class,
                ProtoFields.withIndexOptional(ProtoFields.bindOptional(MarkerAnnotation.class,
                ProtoFields.withIndexOptional(ProtoFields.bindOptional(MarkerAnnotation.class,
                ProtoFields.withIndexOptional(ProtoFields.bindOptional(MarkerAnnotation.class,
                ProtoFields.withIndexOptional(ProtoFields.bindOptional(MarkerAnnotation.class,
                ProtoFields.withIndexOptional(ProtoFields.bindOptional(MarkerAnnotation.class, new IndexSpec(1)), 2)),
                3)), 4)), 5)), 6)), 7)), 8)), 9)));
    }

    @Override
    public final void accept(Object target, Object value) {
        throw DialogUtils.createUnsupported(target);
    }
}
