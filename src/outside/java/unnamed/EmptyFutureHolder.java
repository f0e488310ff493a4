/*
 * Exposes one fixed value as a future built once by FutureUtils.immediateFuture; fetchData hands
 * back that same future on every call, and EMPTY holds null.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class EmptyFutureHolder implements ObservableValue {

    public static final EmptyFutureHolder EMPTY = new EmptyFutureHolder(null);

    public final ImmediateFuture future;

    /** Holds the given value as an already completed future. */
    public EmptyFutureHolder(Object defaultValue) {
        future = FutureUtils.immediateFuture(defaultValue);
    }

    @Override
    public final FutureValue fetchData() {
        return future;
    }

    @Override
    public final void addObserver(Executor executor, ValueObserver listener) {
        // The observer is attached as a listener on the future, wrapped in a DispatchTask with
        // code 12; because removeObserver does nothing, an added observer stays attached.
        DispatchTask task = new DispatchTask(this, 12, listener);
        future.addListener(task, executor);
    }

    @Override
    public final void removeObserver(ValueObserver listener) {
        // do nothing
    }
}
