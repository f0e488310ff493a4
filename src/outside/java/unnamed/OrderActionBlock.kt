package unnamed

import java.util.concurrent.atomic.AtomicInteger

/**
 * Drei getrennte Vorgaenge in einem Block:
 * [checkAlternatives] sammelt einen Schritt in das gemeinsame Signal,
 */
class OrderActionBlock private constructor(
    private val mode: Int,
    private val helper: CameraService?,
    private val menuItem: Order2?,
    private val itemId: GeoPoint?,
    private val bearing: Int,
    private val speed: Int,
    private val position: AtomicInteger?,
    private val item: DoneSignal?,
    private val query: Array<Step2>?,
    private val activity: MainActivity?,
    private val pendingPosition: Order?,
    private val options: Array<String>?,
    private val selection: Int
) {

    /**
     * The constructor used fixes the mode: 0 returns the server's Boolean, every other mode
     * returns Unit.
     */
    suspend fun run(): Any = when (mode) {
        0 -> markPassed()
        1 -> checkAlternatives()
        else -> {
            rejectOrder()
            Unit
        }
    }

    /**
     * Each secondary constructor fills only the fields its mode reads; the rest stay null or 0,
     * which the !! calls in each method rely on.
     */
    constructor(
        query: Array<Step2>,
        selection: Int,
        position: AtomicInteger,
        item: DoneSignal
    ) : this(1, null, null, null, 0, 0, position, item, query, null, null, null, selection)

    /**
     * Sammelt den Schritt an [selection] in das gemeinsame Signal; der zuletzt
     * beendete Schritt gibt das Signal frei.
     */
    private suspend fun checkAlternatives() {
        val remaining = position!!
        val signal = item!!
        try {
            val steps = query!!
            val step = steps[selection]
            step.process(
                SuspendCollectorAdapter(signal, selection)
            )
        } finally {
            // Decremented in finally so the count reaches zero even if a step throws; only the
            // call that reaches 0 releases the signal.
            if (remaining.decrementAndGet() == 0) {
                SignalUtils.release(signal)
            }
        }
    }

}
