/*
 * Delivers a coroutine exception to the handler found in the context, or to the global handlers
 * when there is no handler or the handler itself throws.
 */
package unnamed;

public abstract class CoroutineExceptionHandlers {

    // Uses the handler stored in the context, otherwise the global handlers.
    public static final void handleCoroutineException(final Step context, Throwable exception) {
        // A WrappedException is unwrapped one level, so handlers receive its cause.
        if (exception instanceof WrappedException) {
            exception = ((WrappedException) exception).cause;
        }

        try {
            CoroutineErrorHandler handler = (CoroutineErrorHandler) context.get(CoroutineExceptionKey.KEY);
            if (handler != null) {
                handler.handleException(exception);
                return;
            }
        } catch (final Throwable handlerError) {
            // When the handler fails with something other than the exception it was given, a new
            // RuntimeException wraps the handler's failure and carries the original as suppressed.
            // That combined exception then goes to the global handlers.
            if (exception != handlerError) {
                RuntimeException handlerException = new RuntimeException("Exception while trying to handle coroutine exception", handlerError);
                ExceptionUtil.addSuppressed(handlerException, exception);
                exception = handlerException;
            }

            GlobalExceptionHandlers.handleGlobally(context, exception);
            return;
        }

        GlobalExceptionHandlers.handleGlobally(context, exception);
    }
}
