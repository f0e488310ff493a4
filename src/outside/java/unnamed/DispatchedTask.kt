/*
 * Resumes a coroutine on a dispatcher thread: run unwraps the delegate as a
 * DispatchedContinuation, installs its thread context, takes the subclass's state and resumes the
 * inner continuation with a value or an exception. Subclasses supply takeState and delegate, and
 * may override how a state maps to a result and the cancellation hook. Errors go to the context's
 * exception handler instead of propagating out of run.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.handleCoroutineException

internal abstract class DispatchedTask<in T>(
    @JvmField public var resumeMode: Int
) : TimedRunnable2(0L, false) {
    open fun getSuccessfulResult(state: Any?): Any? = state

    /**
     * Only a CompletedExceptionally state yields a cause; any other state, null included, counts
     * as success.
     */
    open fun getExceptionalResult(state: Any?): Throwable? =
        (state as? CompletedExceptionally)?.cause

    open fun onCancellation(cause: CancellationException?) {}

    abstract fun takeState(): Any?

    public abstract val delegate: Continuation<T>

    final override fun run() {
        try {
            val dispatched = delegate as DispatchedContinuation<T>
            val delegate = dispatched.continuation
            val value = dispatched.value
            val context = delegate.context
            val oldValue = updateThreadContext(context, value)
            val undispatched = if (oldValue !== NO_THREAD_ELEMENTS) {
                delegate.updateUndispatchedCompletion(context, oldValue)
            } else null
            try {
                val context = delegate.context
                val state = takeState()
                val exception = getExceptionalResult(state)

                // Only resume modes 1 and 2 look at the job's cancellation
                val job = if (exception == null && (resumeMode == 1 || resumeMode == 2))
                    context[Job] else null
                // An inactive job overrides a successful state: in mode 1 with a cancelled job,
                // onCancellation runs and the continuation gets the job's CancellationException,
                // dropping the taken value.
                if (job != null && !job.isActive) {
                    val cause = job.getCancellationException()
                    onCancellation(cause)
                    delegate.resumeWithException(cause)
                } else {
                    if (exception != null) {
                        delegate.resumeWithException(exception)
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        delegate.resume(getSuccessfulResult(state) as T)
                    }
                }
            } finally {
                // The previous context is restored when no undispatched completion was recorded,
                // or when that record's clearThreadContext returns true.
                if (undispatched == null || undispatched.clearThreadContext()) {
                    restoreThreadContext(context, oldValue)
                }
            }
        } catch (e: DispatchException) {
            // Only the DispatchException's cause reaches the handler; any other throwable is
            // wrapped as an internal error.
            handleCoroutineException(delegate.context, e.cause)
        } catch (e: Throwable) {
            handleFatalException(e)
        }
    }

    fun handleFatalException(exception: Throwable) {
        val reason = CoroutinesInternalError(
            "Fatal exception in coroutines machinery for $this. " +
            "Please read KDoc to 'handleFatalException' method and report this incident to maintainers",
            exception
        )
        handleCoroutineException(delegate.context, reason)
    }
}
