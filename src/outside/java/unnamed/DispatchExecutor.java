/*
 * Executor that either hands tasks to a fixed pool of two threads built by NamedThreadFactory or
 * posts them to the Handler in a ServiceHolder's tertiary field. The constructor used fixes the
 * mode for good. The static instance field is volatile, so a shared instance stored by one thread
 * is seen by others.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DispatchExecutor implements Executor {
    public static volatile DispatchExecutor instance;
    public final int mode;
    public final Object delegate;

    public DispatchExecutor() {
        this.mode = 0;
        this.delegate = Executors.newFixedThreadPool(2, new NamedThreadFactory(3));
    }

    public DispatchExecutor(ServiceHolder serviceHolder) {
        this.mode = 1;
        this.delegate = serviceHolder;
    }

    @Override
    public final void execute(Runnable r) {
        // mode 0 runs on the thread pool, otherwise the task is posted to the holder's handler
        switch (this.mode) {
            case 0:
                ((ExecutorService) this.delegate).execute(r);
                return;
            default:
                ((Handler) ((ServiceHolder) this.delegate).tertiary).post(r);
                return;
        }
    }
}
