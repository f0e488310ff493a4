package unnamed

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield

/**
 * Sendet jeden Wert zusammen mit seinem Index in den Kanal und laesst
 * danach andere Koroutinen zum Zug kommen.
 */
class SuspendCollectorAdapter(
    val collector: SendChannel<IndexedValue<Any?>>,
    val index: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        collector.send(
            IndexedValue(index, value),
        )
        yield()
    }
}
