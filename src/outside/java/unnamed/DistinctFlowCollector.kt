/*
 * One collector class holds two behaviours, picked by the constructor and stored in kind. Kind 0
 * keeps the last value in a ValueHolder and forwards only changes, while kind 1 hands every value
 * with its SinkTarget to a ChannelSink. The fields state and downstream are untyped and are cast
 * back in emit.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

// kind 0: gibt nur geaenderte Werte weiter; kind 1: leitet Werte an einen ChannelSink weiter
class DistinctFlowCollector : FlowCollector<Any?> {
    val kind: Int
    val state: Any?
    val downstream: Any?

    constructor(owner: DistinctFlow, state: ValueHolder<Any?>, downstream: FlowCollector<Any?>) {
        this.kind = 0
        this.state = state
        this.downstream = downstream
    }

    constructor(state: ChannelSink, downstream: SinkTarget) {
        this.kind = 1
        this.state = state
        this.downstream = downstream
    }

    override suspend fun emit(value: Any?) {
        val l = kind
        if (l == 0) {
            val holder = state as ValueHolder<Any?>
            val old = holder.value
            // The sentinel lets the first value through even when it is null, so 1, 1, 2 forwards
            // 1 and 2.
            if (old === NoValueSentinel.EMPTY || old != value) {
                holder.value = value
                (downstream as FlowCollector<Any?>).emit(value)
            }
        } else {
            (state as ChannelSink).emit(downstream as SinkTarget, value as FlowValue)
        }
    }
}
