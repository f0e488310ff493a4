/*
 * Exposes a TaskHandle and lets callbacks be registered with an executor and later removed.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface TaskSource {
    TaskHandle getTask();

    void addCallback(Executor executor, TaskCallback callback);

    void removeCallback(TaskCallback callback);
}
