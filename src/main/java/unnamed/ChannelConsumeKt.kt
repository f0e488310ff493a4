package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Gibt alle Elemente von [channel] weiter. Mit [cancelOnExit] wird der Kanal
 * danach abgebrochen, bei einem Fehler mit diesem als Ursache.
 */
public suspend fun <T> FlowCollector<T>.consume(channel: ReceiveChannel<T>, cancelOnExit: Boolean) {
    var closed: Throwable? = null
    try {
        for (element in channel) {
            emit(element)
        }
    } catch (error: Throwable) {
        closed = error
        throw error
    } finally {
        if (cancelOnExit) {
            val cause = closed?.let {
                // An existing cancellation is reused as the cause. Any other failure is wrapped.
                it as? CancellationException
                    ?: CancellationException("Channel was consumed, consumer had failed").apply { initCause(it) }
            }
            // The cause is null after normal completion.
            channel.cancel(cause)
        }
    }
}
