/*
 * Returns the coroutine scope stored on a lifecycle owner's Lifecycle. It creates and publishes
 * the scope lazily, and only one scope wins even when threads race.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class LifecycleScopeKt {
    public static final LifecycleContextObserver getLifecycleCoroutineScope(LifecycleOwner lifecycleOwner) {
        Intrinsics.checkNotNullParameter(lifecycleOwner, "<this>");
        Lifecycle lifecycle = lifecycleOwner.getLifecycle();
        Intrinsics.checkNotNullParameter(lifecycle, "<this>");
        // The lifecycle's atomic reference holds the scope; a non-null value is returned
        // unchanged.
        AtomicReference atomicReference = lifecycle.state;
        while (true) {
            LifecycleContextObserver lifecycleContextObserver = (LifecycleContextObserver) atomicReference.get();
            if (lifecycleContextObserver != null) {
                return lifecycleContextObserver;
            }
            SupervisorJobImpl supervisorJob = new SupervisorJobImpl();
            Dispatcher dispatcher = DispatcherSet.main;
            // Each new scope combines a fresh supervisor job with the main dispatcher's context.
            CoroutineContext plus = SupervisorFactory.create(supervisorJob, DispatcherHolder.instance.context);
            LifecycleContextObserver lifecycleContextObserver2 = new LifecycleContextObserver(lifecycle, plus);
            // Publish the new scope unless another thread got there first.
            while (true) {
                // Only the thread whose compareAndSet succeeds launches the scope's task and
                // returns that scope; the others discard theirs.
                if (atomicReference.compareAndSet(null, lifecycleContextObserver2)) {
                    Dispatcher dispatcher2 = DispatcherSet.main;
                    CoroutineLauncher.launch(lifecycleContextObserver2, DispatcherHolder.instance.context, new ContinuationTask(lifecycleContextObserver2, null), 2);
                    return lifecycleContextObserver2;
                } else if (atomicReference.get() != null) {
                    break;
                }
            }
        }
    }
}
