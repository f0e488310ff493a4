/*
 * Runs three coroutine bodies as small state machines whose resume point is kept in state. Kind 0
 * feeds a source flow through a producer channel into a sink, and kind 1 passes a resumed value to
 * a future. Any other kind combines the constraint flows of the controllers that match a work spec
 * and collects them into a listener. invoke always builds a fresh instance with create and starts
 * it with invokeSuspend. invokeSuspend does its setup when state is 0 and sets state to 1 before
 * suspending, so a resume only checks the result.
 */
package unnamed

import androidx.work.CoroutineWorker

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import kotlinx.coroutines.CoroutineScope

// Coroutine bodies of several screens and services: [kind] selects the body, [state] is its resume point.
class ServiceCoroutine private constructor(
    val kind: Int,
    var state: Int,
    var firstArg: Any?,
    var secondArg: Any?,
    val thirdArg: Any?,
    completion: Continuation<*>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Used for kinds 0 and 1, where the first field stays empty until create or invokeSuspend sets
     * it.
     */
    constructor(second: Any?, third: Any?, completion: Continuation<*>?, kind: Int) :
        this(kind, 0, null, second, third, completion)

    constructor(first: Any?, second: Any?, third: Any?, completion: Continuation<*>?, kind: Int) :
        this(kind, 0, first, second, third, completion)

    /**
     * For kind 1 the caller gets Unit whatever invokeSuspend returned. Other kinds pass on its
     * result, which may be COROUTINE_SUSPENDED.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScope
        val completion = p2 as Continuation<*>
        return when (kind) {
            1 -> {
                (create(scope, completion) as ServiceCoroutine).invokeSuspend(Unit)
                Unit
            }
            else -> (create(scope, completion) as ServiceCoroutine).invokeSuspend(Unit)
        }
    }

    /**
     * Each call returns a new instance with state 0. Kinds other than 0 and 1 are rebuilt as kind
     * 15, which falls into the else branches.
     */
    override fun create(value: Any?, completion: Continuation<*>?): Continuation<*> {
        when (kind) {
            0 -> {
                // The scope passed in as value is stored in firstArg, where invokeSuspend reads
                // it.
                val coroutine = ServiceCoroutine(secondArg as FlowSink, thirdArg as FlowSource, completion, 0)
                coroutine.firstArg = value
                return coroutine
            }
            1 -> return ServiceCoroutine(secondArg as ListenableJobFuture, thirdArg as CoroutineWorker, completion, 1)
            else -> return ServiceCoroutine(
                firstArg as ConstraintsTracker,
                secondArg as WorkSpecification,
                thirdArg as ConstraintListener,
                completion,
                15
            )
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            0 -> {
                // Label 0 is the first entry, label 1 is the resume after emitAll, and any other
                // label throws.
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    Results.throwOnFailure(result)
                } else {
                    Results.throwOnFailure(result)
                    val scope = firstArg as CoroutineScope
                    val sink = secondArg as FlowSink
                    val source = thirdArg as FlowSource
                    // The source runs in a producer whose channel is emitted into the sink.
                    val block = FlowLambda(source, null, 0)
                    val channel = Channels.create(-2, OverflowPolicy.SUSPEND, 4)
                    val context = ContextUtils.newContext(scope, EmptyContext.INSTANCE)
                    val producer = ProducerJob(context, channel)
                    // With atomic start, the producer cannot be cancelled before its block begins,
                    // and it starts before emitAll reads from it.
                    producer.start(StartMode.ATOMIC, producer, block)
                    // State becomes 1 before the suspending call, so the resume finds label 1.
                    state = 1
                    if (FlowUtils.emitAll(sink, producer, true, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            1 -> {
                val label = state
                if (label == 0) {
                    Results.throwOnFailure(result)
                    firstArg = secondArg as ListenableJobFuture
                    state = 1
                    throw IllegalStateException("Not implemented")
                }
                if (label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // On resume, the future stored in firstArg receives the resumed value.
                val future = firstArg as ListenableJobFuture
                Results.throwOnFailure(result)
                future.settable.set(result)
                return Unit
            }
            else -> {
                val spec = secondArg as WorkSpecification
                val label = state
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    Results.throwOnFailure(result)
                } else {
                    Results.throwOnFailure(result)
                    val tracker = firstArg as ConstraintsTracker
                    // Only controllers that have a constraint for this spec contribute a flow.
                    val matching = (tracker.controllers as List<ConstraintController>).filter { it.hasConstraint(spec) }
                    val flows: List<DataFlow> = matching.map { FlowSource(0, FlowLambda(it, null, 1)) }
                    val combined = FlowSource(1, flows.toList().toTypedArray())
                    val combinedFlow: DataFlow = combined
                    // A combined flow that is not fusible is wrapped before being collected.
                    val flow = if (combinedFlow !is FusibleFlow) FlowWrapper(combined) else combinedFlow
                    val emitter = FlowEmitter(thirdArg as ConstraintListener, spec)
                    // State becomes 1 before collect, so a resume after suspension finds label 1.
                    state = 1
                    if (flow.collect(emitter, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
        }
    }
}
