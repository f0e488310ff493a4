package unnamed;

/**
 * Scope that only carries the given context, with no job or dispatcher of its own.
 */
public final class ContextScope implements CoroutineScope {
    public final Step context;

    public ContextScope(Step coroutineContext) {
        this.context = coroutineContext;
    }

    @Override
    public final Step getCoroutineContext() {
        return this.context;
    }

    @Override
    public final String toString() {
        return "CoroutineScope(coroutineContext=" + this.context + ")";
    }
}
