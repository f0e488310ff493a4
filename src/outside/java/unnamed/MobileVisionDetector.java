/*
 * Base for a closeable detector tied to a shared task runner. Construction takes one reference on
 * the runner's counter and registers a listener bound to a cancellation token, and close gives
 * that work up. close runs at most once, whether it is called directly or by the lifecycle
 * ON_DESTROY event.
 */
package unnamed;

import java.io.Closeable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MobileVisionDetector implements Closeable, LifecycleObserver {

    public static final ApiClient LOG_TAG = new ApiClient("MobileVisionBase");
    public final RegionBase taskRunner;
    public final CancellationSource cancellationSource;
    public final Executor executor;
    public final AtomicBoolean closed;

    public MobileVisionDetector(TaskRunnerProvider taskRunnerProvider, Executor executor) {
        this.closed = new AtomicBoolean(false);
        this.taskRunner = taskRunnerProvider;
        this.cancellationSource = new CancellationSource();
        this.executor = executor;
        ((AtomicInteger) taskRunnerProvider.refCount).incrementAndGet();
        taskRunnerProvider.addListener(executor, SuccessListenerHolder.INSTANCE, this.cancellationSource.token)
                .addOnCompleteListener(ThreadUtils.MAIN_THREAD);
    }

    @Override
    @OnLifecycleEvent(LifecycleEvent.ON_DESTROY)
    public synchronized void close() {
        // getAndSet makes repeat calls no-ops, and the token is cancelled before the release is
        // scheduled.
        if (!this.closed.getAndSet(true)) {
            this.cancellationSource.cancel();
            RegionBase regionBase = this.taskRunner;
            Executor executor = this.executor;
            // A counter at zero or below means no reference is held, so close fails with
            // IllegalStateException. Otherwise the release task runs on this detector's executor.
            if (((AtomicInteger) regionBase.refCount).get() <= 0) {
                throw new IllegalStateException();
            }
            InstallCallback callback = new InstallCallback();
            ReleaseTask task = new ReleaseTask(regionBase, 27, callback);
            TaskScheduler taskScheduler = (TaskScheduler) regionBase.scheduler;
            taskScheduler.execute(task, executor);
        }
    }
}
