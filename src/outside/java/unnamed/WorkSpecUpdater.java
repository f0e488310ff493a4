/*
 * Holds three collaborators: the processor as foreground starter, a task runner, and the work spec
 * store returned by the database's t() call. Loading the class calls WorkLogger.tag with its tag
 * string.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

public final class WorkSpecUpdater {
    public final ForegroundStarter foregroundStarter;
    public final TaskRunner taskRunner;
    public final WorkSpecStore workSpecStore;

    static {
        WorkLogger.tag("WMFgUpdater");
    }

    public WorkSpecUpdater(WorkDatabase workDatabase, WorkProcessor processor, TaskRunner taskRunner) {
        this.foregroundStarter = processor;
        this.taskRunner = taskRunner;
        this.workSpecStore = workDatabase.t();
    }
}
