/*
 * Shared ErrorHandler whose reject always throws. Its static block builds a three-level annotation
 * chain.
 */
package unnamed;

public final class UnsupportedRepeatedFieldHandler implements ErrorHandler {
    public static final UnsupportedRepeatedFieldHandler INSTANCE = new UnsupportedRepeatedFieldHandler();

    static {
        // IndexSpec(1) is annotated and tagged 2 and then 3; the finished result is not stored.
        HashCombiner.finish(
                HashCombiner.annotate(MarkerAnnotation.class, HashCombiner.withTag(
                HashCombiner.annotate(MarkerAnnotation.class, HashCombiner.withTag(
                HashCombiner.annotate(MarkerAnnotation.class, new IndexSpec(1)),
                2)), 3)));
    }

    @Override
    public void reject(final Object obj, final Object ctx) {
        // Throws what DialogUtils.unsupported builds from obj; ctx is ignored.
        throw DialogUtils.unsupported(obj);
    }
}
