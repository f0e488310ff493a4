/*
 * Singleton ErrorHandler whose accept never returns normally: it throws DialogUtils.e of its first
 * argument and ignores the second.
 */
package unnamed;

public final class ThrowingAcceptorMarkerAnnotation implements ErrorHandler {
    public static final ThrowingAcceptorMarkerAnnotation INSTANCE = new ThrowingAcceptorMarkerAnnotation();

    static {
        // Runs once at class load, nesting HashCombiner calls for MarkerAnnotation with the values
        // 1 to 4.
        HashCombiner.w(HashCombiner.m(MarkerAnnotation.class, HashCombiner.p(HashCombiner.m(MarkerAnnotation.class, HashCombiner.p(HashCombiner.m(MarkerAnnotation.class, HashCombiner.p(HashCombiner.m(MarkerAnnotation.class, new IndexSpec(1)), 2)), 3)), 4)));
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        throw DialogUtils.e(obj);
    }
}
