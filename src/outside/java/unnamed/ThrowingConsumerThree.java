/*
 * A singleton serializer whose accept always throws the exception built from its first argument.
 * Loading the class also builds a wrapped marker-type chain with marker index 2 and finishes it.
 */
package unnamed;

public final class ThrowingConsumerThree implements ProtoSerializer {
    public static final ThrowingConsumerThree INSTANCE;

    static {
        INSTANCE = new ThrowingConsumerThree();
        HashCombiner.finish(HashCombiner.wrapMarkerType(MarkerAnnotation.class, HashCombiner.withMarkerIndex(HashCombiner.wrapMarkerType(MarkerAnnotation.class, new IndexSpec(1)), 2)));
    }

    @Override
    public final void accept(Object first, Object second) {
        throw DialogUtils.unsupported(first);
    }
}
