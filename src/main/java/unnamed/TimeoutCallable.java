package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import com.google.common.util.concurrent.ListenableFuture;

public final class TimeoutCallable implements Callable {
    public final CallbackToFutureAdapter.Completer completer;
    public final ListenableFuture future;
    public final long timeoutMillis;

    public TimeoutCallable(CallbackToFutureAdapter.Completer completer, ListenableFuture future, long timeoutMillis) {
        super();
        this.completer = completer;
        this.future = future;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public final Object call() {
        TimeoutException tEx =
                new TimeoutException("Future[" + this.future + "] is not done within " + this.timeoutMillis + "");
        return this.completer.setException(tEx);
    }
}
