/*
 * Singleton ErrorHandler whose handle throws the error DialogUtils.errorFor builds from the event,
 * ignoring the second argument. Loading the class registers a two-level MarkerAnnotation nesting
 * with HashCombiner.
 */
package unnamed;

public final class FailingHandler implements ErrorHandler {
    public static final FailingHandler INSTANCE = new FailingHandler();

    static {
        HashCombiner.register(HashCombiner.wrapMarker(MarkerAnnotation.class,
                HashCombiner.markerIndex(HashCombiner.wrapMarker(MarkerAnnotation.class, new IndexSpec(1)), 2)));
    }

    @Override
    public final void handle(Object event, Object eventArgs) {
        throw DialogUtils.errorFor(event);
    }
}
