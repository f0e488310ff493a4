/*
 * Callable that, when run, fails a pending result with a TimeoutException naming the future and
 * the timeout, and returns whatever the completer's setException reports.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

public final class TimeoutCallable implements Callable {
    public final Continuation3 completer;
    public final ResultFuture future;
    public final long timeoutMillis;

    public TimeoutCallable(Continuation3 completer, ResultFuture future, long timeoutMillis) {
        super();
        this.completer = completer;
        this.future = future;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public final Object call() {
        // The message appends the raw millisecond count with no unit.
        TimeoutException tEx =
                new TimeoutException("Future[" + this.future + "] is not done within " + this.timeoutMillis + "");
        return this.completer.setException(tEx);
    }
}
