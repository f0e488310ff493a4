/*
 * Neutral Step shared through INSTANCE: compile finds no element for any key, bind returns the
 * empty context, then returns its argument, and apply returns the initial value without calling
 * the operation.
 */
package unnamed;

import java.io.Serializable;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * An empty context without any elements.
 */
public final class EmptyContext implements Step, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public CoroutineContext.Element compile(final CoroutineContext.Key key) {
        return null;
    }

    @Override
    public Step bind(final CoroutineContext.Key key) {
        return this;
    }

    @Override
    public Step then(final Step ctx) {
        // Combining the empty context with another context gives that other context unchanged.
        return ctx;
    }

    @Override
    public Object apply(final Object initial, final Function2 operation) {
        // The operation is never invoked because there are no elements to fold.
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
