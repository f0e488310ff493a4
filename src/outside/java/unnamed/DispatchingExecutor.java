/*
 * Executor that forwards each task to a delegate fixed at construction, with the path recorded in
 * mode. A supplied ExecutorService gives mode 1. An int mode of 2 builds a main-looper handler,
 * and other int modes build a single-thread executor from NamedThreadFactory.
 */
package unnamed;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DispatchingExecutor implements Executor {
    public static volatile DispatchingExecutor sharedInstance;
    public final int mode;
    public final Object delegate;

    public DispatchingExecutor(ExecutorService service) {
        this.mode = 1;
        this.delegate = service;
    }

    public DispatchingExecutor(int mode) {
        this.mode = mode;
        switch (mode) {
            case 2: {
                // Runs tasks on the main thread.
                MainHandler handler = new MainHandler(Looper.getMainLooper());
                Looper.getMainLooper();
                this.delegate = handler;
                return;
            }
            default:
                this.delegate = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
                return;
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        // Mode 0 passes the task through, mode 1 wraps it in WrappedRunnable, and other modes post
        // it to the handler, so the delegate type must match the mode.
        switch (this.mode) {
            case 0:
                ((ExecutorService) this.delegate).execute(runnable);
                return;
            case 1:
                ((Executor) this.delegate).execute(new WrappedRunnable(runnable, 0));
                return;
            default:
                ((MainHandler) this.delegate).post(runnable);
                return;
        }
    }
}
