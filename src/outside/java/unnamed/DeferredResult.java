/*
 * Adapts a Source into a Callable whose call() returns source.get() each time it runs, for example
 * on an executor.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class DeferredResult implements Callable {
    public final int kind;
    public final Source source;

    public DeferredResult(Source source, int i) {
        this.kind = i;
        this.source = source;
    }

    @Override
    public final Object call() {
        return source.get();
    }
}
