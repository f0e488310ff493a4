/*
 * Suspends a producer until its channel closes, then runs the cleanup block, even if the wait is
 * cancelled; it throws IllegalStateException unless the current job is this producer itself.
 */
package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.channels.ProducerScope
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume

suspend fun ProducerScope<*>.awaitClose2(
        block: () -> Unit
) {
    if (coroutineContext[Job] !== this) {
        throw IllegalStateException(
                "awaitClose() can only be invoked from the producer context"
        )
    }
    try {
        suspendCancellableCoroutine<Unit> { cont ->
            invokeOnClose { cont.resume(Unit) }
        }
    } finally {
        block()
    }
}
