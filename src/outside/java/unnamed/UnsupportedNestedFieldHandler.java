/*
 * Shared ErrorHandler whose reject always throws, built from the first argument. On class load it
 * builds and finishes a fourteen-level Marker chain through MarkerFields.
 */
package unnamed;

public final class UnsupportedNestedFieldHandler implements ErrorHandler {
    public static final UnsupportedNestedFieldHandler INSTANCE = new UnsupportedNestedFieldHandler();

    static {
        // Starting from ProtoIndexB(1), each level annotates with Marker and adds the next tag,
        // from 2 up to 14. HashCombiner.finish closes the chain and its result is dropped.
        HashCombiner.finish(
                MarkerFields.annotate(Marker.class, MarkerFields.withTag(
                MarkerFields.annotate(Marker.class, MarkerFields.withTag(
                MarkerFields.annotate(Marker.class, MarkerFields.withTag(
                MarkerFields.annotate(Marker.class, MarkerFields.withTag(
                MarkerFields.annotate(Marker.class, MarkerFields.withTag(
                MarkerFields.annotate(Marker.class, MarkerFields.withTag(
                MarkerFields.annotate(Marker.class, MarkerFields.withTag(
                MarkerFields.annotate(Marker.class, MarkerFields.withTag(
                MarkerFields.annotate(Marker.class, MarkerFields.withTag(
                MarkerFields.annotate(Marker.class, MarkerFields.withTag(
                MarkerFields.annotate(Marker.class, MarkerFields.withTag(
                MarkerFields.annotate(Marker.class, MarkerFields.withTag(
                MarkerFields.annotate(Marker.class, MarkerFields.withTag(
                MarkerFields.annotate(Marker.class, new ProtoIndexB(1)),
                2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)), 10)), 11)), 12)), 13)), 14)));
    }

    @Override
    public void reject(final Object ctx, final Object camera) {
        // reject never returns normally; the second argument is unused.
        throw DialogUtils.unsupported(ctx);
    }
}
