package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

suspend fun CoroutineScope.collectMultiRoutes(
    resolver: ResolverHolder,
    steps: Array<Doorbell>,
    block: ValuesTransform,
    collector: ValueCollector,
) {
    if (steps.isEmpty()) return
    var absent = steps.size
    // NO_VALUE = noch kein Wert für diesen Eintrag — sobald alle belegt sind,
    // wird die ganze Liste weitergegeben.
    val latest = arrayOfNulls<Any?>(steps.size)
    // arrayOfNulls starts with null, so NO_VALUE tells an unset entry apart from a stored null.
    latest.fill(NO_VALUE, 0, steps.size)
    val frames = Channel<IndexedEntry>(steps.size)
    val remaining = AtomicInteger(steps.size)
    for (index in steps.indices) {
        launch(block = OrderActionBlock(steps, index, remaining, frames))
    }
    // `tick` markiert die laufende Empfangsrunde; kommt ein Eintrag in derselben Runde
    // erneut, endet das Leeren des Kanals für diese Runde.
    val lastTick = ByteArray(steps.size)
    var tick: Byte = 0
    while (true) {
        tick = (tick + 1).toByte()
        // The loop ends only when the channel is closed.
        var item = frames.receiveCatching().getOrNull() ?: break
        while (true) {
            val had = latest[item.index]
            latest[item.index] = item.value
            if (had === NO_VALUE) absent--
            if (lastTick[item.index] == tick) break
            lastTick[item.index] = tick
            item = frames.tryReceive().getOrNull() ?: break
        }
        // Nothing is emitted until every index has had a value; from then on each round emits.
        if (absent == 0) {
            val results = arrayOfNulls<FlowValue>(resolver.steps.size)
            @Suppress("UNCHECKED_CAST")
            latest.copyInto(results as Array<Any?>, 0, 0, latest.size)
            block.transform(collector, results)
        }
    }
}
