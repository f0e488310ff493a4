/*
 * A DelayedTask for the given time that runs its TimeoutCoroutine when run. toString appends the
 * coroutine to the base description.
 */
package unnamed;

public final class TimedRunnable extends DelayedTask {
    public final TimeoutCoroutine delegate;

    public TimedRunnable(long time, TimeoutCoroutine coroutine) {
        super(time);
        delegate = coroutine;
    }

    @Override
    public final void run() {
        delegate.run();
    }

    @Override
    public final String toString() {
        return super.toString() + delegate;
    }
}
