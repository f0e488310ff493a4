package unnamed

import de.garlavia.app.MainActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Recomputes the hotspots of the given routes and updates the activity:
 * 1. Build a path per route (reusing the selected one)
 * 2. Collect cells → query server
 * 3. Merge new hotspots
 * 4. Drop hotspots of routes that are no longer shown
 * 5. Redraw the routes and show the selected route's summary
 */
suspend fun refreshRoutes(
    routes: List<Route>,
    useSavedOrder: Boolean,
    activity: MainActivity,
    requestId: Int,
    selected: RoutePath?,
    fromDistance: Double
) {
    // Entries for routes not in `routes` stay in this map untouched, except for the pruning below.
    val allHotspots = activity.routeRestrictions
    try {
        val paths = routes.map { route ->
            // Reuse the selected path for its own route
            if (selected != null && selected.route === route) {
                selected
            } else {
                RoutePath(route)
            }
        }
        val cellsPerRoute: List<Pair<List<GridCell>, Number>>
        if (useSavedOrder) {
            cellsPerRoute = paths.map { OverpassRestrictions.collectCells(it, fromDistance) }
        } else {
            cellsPerRoute = withContext(Dispatchers.Default) { paths.map { OverpassRestrictions.collectCells(it, 0.0) } }
        }
        val rawCells = ArrayList<GridCell>()
        for (pair in cellsPerRoute) rawCells.addAll(pair.first)
        // Routes that share cells would otherwise send the same cell to the server several times.
        val deduped = rawCells.distinct()
        val serverEvents = withContext(Dispatchers.IO) { OverpassRestrictions.loadRestrictions(activity, deduped) }
        val routeResults = @Suppress("UNCHECKED_CAST") withContext(Dispatchers.Default, MatchSuspendLambda(paths, serverEvents, null, 0) as suspend CoroutineScope.() -> List<List<FeatureMatch>>)
        if (!useSavedOrder) {
            val it1 = allHotspots.keys.iterator()
            while (it1.hasNext()) {
                val r = it1.next()
                // Identity check: only routes still held by the activity keep their hotspots.
                if (activity.routes.none { it === r }) {
                    it1.remove()
                }
            }
        }
        routes.forEachIndexed { i, route ->
            // Keep the already known hotspots only when the saved order is used
            val mine = if (useSavedOrder) {
                allHotspots[route] ?: emptyList()
            } else {
                emptyList()
            }
            // `distinctBy` keeps the first occurrence, so already known hotspots win over new ones
            // with the same id.
            val combined = (mine + routeResults[i]).distinctBy { it.feature.id }
            allHotspots[route] = combined.sortedWith(LengthComparator(21))
                }

        // Traffic model active route
        val activeRoute = activity.selectedRoute()
        val activeIdx = routes.indexOfFirst { it === activeRoute }
        if (activeRoute != null && activeIdx >= 0) {
            activity.currentRestrictions = (allHotspots[activeRoute] ?: emptyList()).map { RouteEvent(it.feature.id, it.feature, it.distance) }
            // `cellsPerRoute` is in `routes` order, so `activeIdx` indexes both.
            activity.restrictionsLoadedUntil = cellsPerRoute[activeIdx].second.toDouble()
        }
        activity.layers.updateRoutes()
        if (!activity.navigating) {
            activity.layers.updateRoutes()
        }
        activity.selectedRoute()?.let { activity.showRouteSummary(it) }
    } catch (e: Exception) {
        // Cancellation must propagate. Any other failure leaves the activity's routes and hotspots
        // as they were.
        if (e is CancellationException) throw e
    } finally {
        // Only the latest request may clear the flag, so a stale refresh can't end a newer one.
        if (requestId == activity.routeRefreshId) {
            activity.routeRefreshRunning = false
        }
    }
}
