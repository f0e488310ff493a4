/*
 * Feeds sources into a ProducerScope: one hands the scope to the watcher, the other registers a
 * listener on a shared tracker and keeps it until the scope closes.
 */
package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun collectSource(scope: ProducerScope<Any?>, watcher: Watcher<Any?>) {
    watcher.emitTo(scope)
}

internal suspend fun observeState(scope: ProducerScope<Any?>, source: StateSource<Any?>) {
    val listener = StateForwarder(source, scope)
    val tracker = source.tracker
    // The first registered listener starts tracking; every new listener gets the current state.
    synchronized(tracker.lock) {
        // A listener already in the set is neither added again nor sent the state.
        if (tracker.listeners.add(listener)) {
            if (tracker.listeners.size == 1) {
                tracker.currentState = tracker.readState()
                tracker.startTracking()
            }
            listener.onStateChanged(tracker.currentState)
        }
    }
    // Suspends until the channel closes, then ListenerRemoval runs with this listener.
    scope.awaitClose(ListenerRemoval(source, listener))
}
