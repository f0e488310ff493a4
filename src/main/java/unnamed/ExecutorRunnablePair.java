/*
 * Pairs a task with an executor; note that the constructor takes the task first, then the
 * executor.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorRunnablePair {
    public final Executor executor;
    public final Runnable task;

    public ExecutorRunnablePair(Runnable b, Executor a) {
        this.executor = a;
        this.task = b;
    }
}
