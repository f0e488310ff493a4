/*
 * A singleton serializer whose accept always throws the exception built from its first argument.
 * Loading the class also builds a nested chain of type bindings at depths 2 and 3 and finishes it.
 */
package unnamed;

public final class ThrowingConsumerFour implements ProtoSerializer {
    public static final ThrowingConsumerFour INSTANCE;

    static {
        INSTANCE = new ThrowingConsumerFour();
        HashCombiner.finish(ProtoRegistry.bindType(Marker.class, ProtoRegistry.withDepth(ProtoRegistry.bindType(Marker.class, ProtoRegistry.withDepth(ProtoRegistry.bindType(Marker.class, new ProtoIndexB(1)), 2)), 3)));
    }

    @Override
    public final void accept(Object first, Object second) {
        throw DialogUtils.unsupported(first);
    }
}
