/*
 * Creates requests for the RequestFactory interface: each newCall builds a fresh ExecutorRequest
 * from the config and executor, passing null as the third argument.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorRequestFactory implements RequestFactory {
    public final ExecutorBridge executorBridge;

    public ExecutorRequestFactory(ExecutorBridge executorBridge) {
        this.executorBridge = executorBridge;
    }

    @Override
    public final ExecutorRequest newCall(RequestConfig config, Executor ex) throws RequestException {
        return new ExecutorRequest(config, ex, null);
    }
}
