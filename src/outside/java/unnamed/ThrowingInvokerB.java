/*
 * Singleton ErrorHandler whose handle throws the error DialogUtils.errorFor builds from the event.
 * Loading the class registers a three-level MarkerAnnotation nesting around IndexSpec(1), indexed
 * 2 and 3.
 */
package unnamed;

public final class ThrowingInvokerB implements ErrorHandler {
    public static final ThrowingInvokerB INSTANCE = new ThrowingInvokerB();

    static {
        HashCombiner.register(HashCombiner.wrapMarker(MarkerAnnotation.class,
                HashCombiner.markerIndex(HashCombiner.wrapMarker(MarkerAnnotation.class,
                        HashCombiner.markerIndex(HashCombiner.wrapMarker(MarkerAnnotation.class, new IndexSpec(1)), 2)
                ), 3)));
    }

    @Override
    public final void handle(Object event, Object eventArgs) {
        throw DialogUtils.errorFor(event);
    }
}
