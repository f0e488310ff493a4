/*
 * Singleton ErrorHandler whose handle throws the error DialogUtils.errorFor builds from the event
 * and ignores the second argument.
 */
package unnamed;

public final class ThrowingInvokerC implements ErrorHandler {
    public static final ThrowingInvokerC INSTANCE = new ThrowingInvokerC();

    static {
        // Built inside out: KeyStubA(1) is wrapped with ProtoTypeC and indexed with 2. Each
        // further level wraps again and indexes with the next number, up to 7, under one outer
        // wrap, before the result goes to HashCombiner.register.
        HashCombiner.register(HashCombiner.wrapProto(ProtoTypeC.class,
                HashCombiner.protoIndex(HashCombiner.wrapProto(ProtoTypeC.class,
                        HashCombiner.protoIndex(HashCombiner.wrapProto(ProtoTypeC.class,
                                HashCombiner.protoIndex(HashCombiner.wrapProto(ProtoTypeC.class,
                                        HashCombiner.protoIndex(HashCombiner.wrapProto(ProtoTypeC.class,
                                                HashCombiner.protoIndex(HashCombiner.wrapProto(ProtoTypeC.class,
                                                        HashCombiner.protoIndex(HashCombiner.wrapProto(ProtoTypeC.class, new KeyStubA(1)), 2)
                                                ), 3)
                                        ), 4)
                                ), 5)
                        ), 6)
                ), 7)));
    }

    @Override
    public final void handle(Object event, Object eventArgs) {
        throw DialogUtils.errorFor(event);
    }
}
