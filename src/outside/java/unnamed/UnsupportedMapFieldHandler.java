/*
 * Shared ErrorHandler that always throws from reject. Its class initializer builds a chain tagged
 * 1 to 4.
 */
package unnamed;

public final class UnsupportedMapFieldHandler implements ErrorHandler {
    public static final UnsupportedMapFieldHandler INSTANCE = new UnsupportedMapFieldHandler();

    static {
        // IndexSpec(1) is annotated, then wrapped with tags 2, 3 and 4, and the finished value is
        // discarded.
        HashCombiner.finish(
                HashCombiner.annotate(MarkerAnnotation.class, HashCombiner.withTag(
                HashCombiner.annotate(MarkerAnnotation.class, HashCombiner.withTag(
                HashCombiner.annotate(MarkerAnnotation.class, HashCombiner.withTag(
                HashCombiner.annotate(MarkerAnnotation.class, new IndexSpec(1)),
                2)), 3)), 4)));
    }

    @Override
    public void reject(final Object ctx, final Object camera) {
        // Only the first argument reaches DialogUtils.unsupported; the second is ignored.
        throw DialogUtils.unsupported(ctx);
    }
}
