/*
 * Ties a coroutine context's Job to a lifecycle. The Job is cancelled at construction if the
 * lifecycle is already DESTROYED, or on a later state change that finds it at or below DESTROYED,
 * at which point the observer also unregisters itself. The constructor does not register the
 * observer with the lifecycle.
 */
package unnamed;

/**
 * Cancels the job of the coroutine context once the lifecycle is destroyed.
 */
public final class LifecycleContextObserver implements LifecycleEventObserver, CoroutineScope {

    public final Lifecycle lifecycle;

    public final Step coroutineContext;

    public LifecycleContextObserver(Lifecycle lifecycle, Step coroutineContext) {
        this.lifecycle = lifecycle;
        this.coroutineContext = coroutineContext;
        // The cast assumes a LifecycleRegistry, and any other lifecycle throws ClassCastException;
        // a context without a Job is left untouched.
        if (((LifecycleRegistry) lifecycle).state == LifecycleState.DESTROYED) {
            Job job = (Job) coroutineContext.get(JobKey.INSTANCE);
            if (job != null) {
                job.cancel(null);
            }
        }
    }

    @Override
    public final Step getCoroutineContext() {
        return coroutineContext;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, LifecycleEvent event) {
        Lifecycle lifecycle = this.lifecycle;
        // compareTo <= 0 matches DESTROYED and any state ordered before it, so this check depends
        // on LifecycleState's declaration order.
        if (((LifecycleRegistry) lifecycle).state.compareTo(LifecycleState.DESTROYED) <= 0) {
            lifecycle.removeObserver(this);
            Job job = (Job) coroutineContext.get(JobKey.INSTANCE);
            if (job != null) {
                job.cancel(null);
            }
        }
    }
}
