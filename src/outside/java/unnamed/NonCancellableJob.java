/*
 * Singleton INSTANCE over an empty context whose lifecycle answers are fixed: start returns false,
 * cancel does nothing, and asking for a cancellation exception throws IllegalStateException.
 */
package unnamed;

import java.util.concurrent.CancellationException;

/**
 * A {@link Job} that is always active and ignores cancellation.
 */
public final class NonCancellableJob extends JobSupport implements Job {

    public static final NonCancellableJob INSTANCE = new NonCancellableJob(
            CoroutineContexts.EMPTY
    );

    @Override
    public final CancellationException getCancellationException() {
        throw new IllegalStateException("This job is always active");
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final void cancel(CancellationException cause) {
    }

    public NonCancellableJob(ContextKey initialState) {
        super(initialState);
    }

    /**
     * Children and completion handlers are not kept. Both methods return the shared handle, so a
     * handler passed to invokeOnCompletion is never called from here.
     */
    @Override
    public final ChildHandle attachChild(ChildJob child) {
        return NonDisposableHandle.INSTANCE;
    }

    @Override
    public final boolean start() {
        return false;
    }

    @Override
    public final Disposable invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, ConfirmFunction handler2) {
        return NonDisposableHandle.INSTANCE;
    }

    @Override
    public final String toString() {
        return "NonCancellable";
    }
}
