/*
 * Runs a suspending block under a time limit. Both public functions wrap the caller's continuation
 * in a TimeoutTask and hand it to runWithTimeout. That function schedules the timeout on the
 * context's delay provider, ties the returned handle to the task's completion and starts the block
 * undispatched.
 */
package unnamed

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

fun <T> runWithTimeout(
    coroutine: TimeoutTask<T>,
    block: suspend CoroutineScope.() -> T?
): Any? {
    val provider = DelayProvider.delayOf(coroutine.uCont.context)
    val handle = provider.scheduleTimeout(coroutine.time, coroutine, coroutine.context)
    JobCompletion.invokeOnCompletion(coroutine, true, NodeInfoLambda(1, handle))
    return UndispatchedStart.startUndispatched(coroutine, false, coroutine, block)
}

suspend fun <T> withTimeout(
    timeMillis: Long,
    block: suspend CoroutineScope.() -> T?
): T? {
    if (timeMillis <= 0L) throw CoroutineTimeoutException("Timed out immediately", null)
    return suspendCoroutineUninterceptedOrReturn { uCont ->
        runWithTimeout(TimeoutTask<T>(timeMillis, uCont), block)
    }
}

suspend fun <T> withTimeoutOrNull(
    timeMillis: Long,
    block: suspend CoroutineScope.() -> T?
): T? {
    // With a zero or negative limit the block never runs.
    if (timeMillis <= 0L) return null
    val holder = ValueHolder<TimeoutTask<T>>()
    try {
        return suspendCoroutineUninterceptedOrReturn { uCont ->
            val tc = TimeoutTask<T>(timeMillis, uCont)
            // The task is stored before starting, so the catch can tell this task's timeout from
            // an outer one.
            holder.value = tc
            runWithTimeout(tc, block)
        }
    } catch (e: CoroutineTimeoutException) {
        // Nur der eigene Timeout liefert null, fremde Timeouts werden weitergereicht
        if (e.coroutine === holder.value) return null
        throw e
    }
}
