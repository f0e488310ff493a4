/*
 * A ScopedTask whose error handler always hands the throwable to cancelWith and returns its
 * result.
 */
package unnamed;

public final class ExceptionMatcher extends ScopedTask {
    @Override
    public final boolean handleError(Throwable th) {
        return cancelWith(th);
    }

    public ExceptionMatcher(TaskContext context, Step step) {
        super(context, step);
    }
}
