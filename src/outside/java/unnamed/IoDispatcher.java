/*
 * Dispatches coroutine blocks to the shared scheduler of Dispatcher.INSTANCE with the second flag
 * set, and dispatchYield also sets the third flag. limitedParallelism validates its argument and
 * returns this dispatcher itself when the request reaches SchedulerLimits.MAX_POOL_SIZE. Smaller
 * requests go to the superclass.
 */
package unnamed;

public final class IoDispatcher extends TaskDispatcher {

    public static final IoDispatcher INSTANCE = new IoDispatcher();

    @Override
    public final void dispatch(Step context, Runnable block) {
        Dispatcher.INSTANCE.scheduler.dispatch(block, true, false);
    }

    @Override
    public final void dispatchYield(Step context, Runnable block) {
        Dispatcher.INSTANCE.scheduler.dispatch(block, true, true);
    }

    @Override
    public final TaskDispatcher limitedParallelism(int parallelism) {
        ParallelismCheck.checkParallelism(parallelism);

        return parallelism >= SchedulerLimits.MAX_POOL_SIZE ? this : super.limitedParallelism(parallelism);
    }

    @Override
    public final String toString() {
        return "Dispatchers.IO";
    }
}
