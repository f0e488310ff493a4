/*
 * Singleton ErrorHandler whose handle throws the error DialogUtils.errorFor builds from the event.
 * Loading the class registers a four-level ProtoTypeC nesting around KeyStubA(1), indexed 2
 * through 4.
 */
package unnamed;

public final class ThrowingInvokerA implements ErrorHandler {
    public static final ThrowingInvokerA INSTANCE = new ThrowingInvokerA();

    static {
        HashCombiner.register(HashCombiner.wrapProto(ProtoTypeC.class,
                HashCombiner.protoIndex(HashCombiner.wrapProto(ProtoTypeC.class,
                        HashCombiner.protoIndex(HashCombiner.wrapProto(ProtoTypeC.class,
                                HashCombiner.protoIndex(HashCombiner.wrapProto(ProtoTypeC.class, new KeyStubA(1)), 2)
                        ), 3)
                ), 4)));
    }

    @Override
    public final void handle(Object event, Object eventArgs) {
        throw DialogUtils.errorFor(event);
    }
}
