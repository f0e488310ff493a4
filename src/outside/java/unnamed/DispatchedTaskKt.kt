/*
 * resume turns a dispatched task's stored state into a failure or success Result and hands it to
 * the delegate. When useMode is true, the delegate is cast to DispatchedContinuation and the
 * continuation's thread context is installed around resumeWith.
 */
package unnamed

import kotlin.coroutines.Continuation

internal fun <T> DispatchedTask<T>.resume(delegate: Continuation<T>, useMode: Boolean) {
    val state = takeState()
    val exception = getExceptionalResult(state)
    val result: Result<T> =
        if (exception != null) Result.failure(exception) else Result.success(getSuccessfulResult(state) as T)
    if (useMode) {
        // Any other delegate type throws ClassCastException here.
        val dispatched = delegate as DispatchedContinuation<T>
        val continuation = dispatched.continuation
        val context = continuation.context
        val oldValue = updateThreadContext(context, dispatched.countOrElement)
        val undispatchedCompletion = if (oldValue !== NO_THREAD_ELEMENTS) {
            continuation.updateUndispatchedCompletion(context, oldValue)
        } else {
            null
        }
        try {
            continuation.resumeWith(result)
        } finally {
            // The old context is restored unless an undispatched completion still owns it.
            if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                restoreThreadContext(context, oldValue)
            }
        }
    } else {
        delegate.resumeWith(result)
    }
}
