package unnamed;

import java.io.Serializable;

/**
 * An empty context without any elements.
 */
public final class EmptyContext implements Step, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public ContextElement compile(final ContextKey key) {
        return null;
    }

    @Override
    public Step bind(final ContextKey key) {
        return this;
    }

    @Override
    public Step then(final Step ctx) {
        return ctx;
    }

    @Override
    public Object apply(final Object initial, final SuspendFunction2 operation) {
        return initial;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
