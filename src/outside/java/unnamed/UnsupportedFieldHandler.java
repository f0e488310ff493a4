/*
 * Shared ErrorHandler whose reject never returns normally. A static block builds a four-level
 * MarkerAnnotation chain once when the class loads.
 */
package unnamed;

/**
 * Rejects every value passed to it.
 */
public final class UnsupportedFieldHandler implements ErrorHandler {
    public static final UnsupportedFieldHandler INSTANCE = new UnsupportedFieldHandler();

    static {
        // Nested from the inside out: IndexSpec(1) is annotated, then tagged 2, 3 and 4 with an
        // annotation at each level. The result of finish is not kept.
        HashCombiner.finish(
                HashCombiner.annotate(MarkerAnnotation.class, HashCombiner.withTag(
                HashCombiner.annotate(MarkerAnnotation.class, HashCombiner.withTag(
                HashCombiner.annotate(MarkerAnnotation.class, HashCombiner.withTag(
                HashCombiner.annotate(MarkerAnnotation.class, new IndexSpec(1)),
                2)), 3)), 4)));
    }

    @Override
    public void reject(final Object camera, final Object ctx) {
        // Throws what DialogUtils.unsupported builds from the first argument; ctx is ignored.
        throw DialogUtils.unsupported(camera);
    }
}
