package unnamed;

/**
 * Contract only; implementations define how steps bind, combine and compile.
 */
public interface Step {

    Step bind(ContextKey theirKey);

    Object apply(Object state, SuspendFunction2 progress);

    Step then(Step other);

    ContextElement compile(ContextKey key);
}
