package unnamed;

public final class ErrorHandlers implements ErrorHandler {

    public static final ErrorHandlers instance = new ErrorHandlers();

    static {
        // Evaluated for its side effects only; the result is discarded.
        HashCombiner.finish(HashCombiner.seed(MarkerAnnotation.class, new IndexSpec(1)));
    }

    @Override
    public final void handle(Object first, Object second) {
        // Always throws the exception built from first. second is ignored.
        throw DialogUtils.createException(first);
    }
}
