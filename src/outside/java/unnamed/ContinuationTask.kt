/*
 * Handles only stage 6, which attaches a lifecycle observer or cancels the scope's job; every
 * other stage returns null.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Gebündelte Hintergrundaufgaben: `stage` wählt die Aufgabe,
 * `argA` und `argB` sind ihre beiden Eingaben.
 */
class ContinuationTask(
    private val stage: Int,
    private val argA: Any?,
    private val argB: Any?,
) {
    suspend fun run(): Any? {
        return when (stage) {
            6 -> {
                val lc = argA as CoroutineScope
                val self = argB as LifecycleContextObserver
                // INITIALIZED or later means any state except DESTROYED. A destroyed lifecycle
                // cancels the scope's Job instead, if the scope has one.
                if (self.lifecycle.currentState >= Lifecycle.State.INITIALIZED) self.lifecycle.addObserver(self) else lc.coroutineContext[Job]?.cancel()
                Unit
            }
            else -> null
        }
    }
}
