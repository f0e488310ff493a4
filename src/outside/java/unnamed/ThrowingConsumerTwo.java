/*
 * A singleton serializer whose accept always throws the exception built from its first argument.
 * Loading the class also builds a wrapped type chain with index 2 and finishes it.
 */
package unnamed;

public final class ThrowingConsumerTwo implements ProtoSerializer {
    public static final ThrowingConsumerTwo INSTANCE;

    static {
        INSTANCE = new ThrowingConsumerTwo();
        HashCombiner.finish(HashCombiner.wrapType(ProtoTypeC.class, HashCombiner.withIndex(HashCombiner.wrapType(ProtoTypeC.class, new KeyStubA(1)), 2)));
    }

    @Override
    public final void accept(Object first, Object second) {
        throw DialogUtils.unsupported(first);
    }
}
