/*
 * Singleton error handler. Its class initializer registers with HashCombiner an entry for
 * MarkerAnnotation nested four levels deep, with spec indexes 1 to 4 starting from IndexSpec(1).
 * Its handle method always throws the exception that DialogUtils.unsupported builds for the
 * original value.
 */
package unnamed;

public final class MarkerAnnotationChainBinding implements ErrorHandler {
    public static final MarkerAnnotationChainBinding INSTANCE = new MarkerAnnotationChainBinding();

    static {
        Class<MarkerAnnotation> cls0 = MarkerAnnotation.class;
        Class<MarkerAnnotation> cls1 = MarkerAnnotation.class;
        Class<MarkerAnnotation> cls2 = MarkerAnnotation.class;
        HashCombiner.register(HashCombiner.entry(MarkerAnnotation.class, HashCombiner.withSpec(HashCombiner.entry(cls2, HashCombiner.withSpec(HashCombiner.entry(cls1, HashCombiner.withSpec(HashCombiner.entry(cls0, new IndexSpec(1)), 2)), 3)), 4)));
    }

    @Override
    public final void handle(Object original, Object message) {
        throw DialogUtils.unsupported(original);
    }
}
