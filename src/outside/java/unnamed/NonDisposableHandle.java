/*
 * Stateless no-op handle. dispose does nothing and handleException returns false for every
 * throwable, so the one shared INSTANCE serves all callers.
 */
package unnamed;

public final class NonDisposableHandle implements Disposable, ChildCancellationHandler {
    public static final NonDisposableHandle INSTANCE = new NonDisposableHandle();

    @Override // unnamed.Disposable
    public final void dispose() {
    }

    @Override // unnamed.ChildCancellationHandler
    public final boolean handleException(Throwable th) {
        return false;
    }

    @Override
    public final String toString() {
        return "NonDisposableHandle";
    }
}
