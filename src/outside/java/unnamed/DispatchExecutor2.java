/*
 * Executor that hands tasks either to an Android Handler or to a fixed pool of two threads, with
 * the route set by the mode chosen at construction.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class DispatchExecutor2 implements Executor {
    public static volatile DispatchExecutor2 instance;
    // 0: post to the handler and reject if it refuses, 1: post and ignore the result, 2: thread pool
    public final int mode;
    public final Object target;

    public DispatchExecutor2(Handler handler, int i) {
        this.mode = i;
        this.target = handler;
    }

    public DispatchExecutor2() {
        this.mode = 2;
        this.target = Executors.newFixedThreadPool(2, new NamedThreadFactory(0));
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                Handler handler = (Handler) this.target;
                // getClass() makes a null runnable throw a NullPointerException before anything is
                // posted.
                runnable.getClass();
                if (handler.post(runnable)) {
                    return;
                }
                // Handler.post returns false when its Looper is quitting; mode 0 turns that into
                // the rejection the Executor contract expects.
                throw new RejectedExecutionException(handler + " is shutting down");
            case 1:
                ((Handler) this.target).post(runnable);
                return;
            default:
                ((ExecutorService) this.target).execute(runnable);
                return;
        }
    }
}
