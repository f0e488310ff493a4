/*
 * Computes the travel minutes for each stop from the point before it and passes them to render. An
 * error is written to head, and busy is reset in every case.
 */
package unnamed

import unnamed.Strings.tr

/** Strecken zwischen den Haltestellen nachschlagen. */
suspend fun Routeplanner.calculateRouteDistances() {
    try {
        currentLocation = lastKnownLocation()
        for (s in stops) {
            // Stops already in coordinates are not looked up again.
            if (!coordinates.containsKey(s.id)) {
                coordinates[s.id] = s.coordinates ?: geocodeStop(s)
            }
        }
        val pts = stops.map { coordinates[it.id] }
        val from = if (fromHere) currentLocation else null
        // Ohne Startpunkt bekommt die erste Haltestelle die Strecke 0.
        val matrix = pts.mapIndexed { i, p -> if (i == 0 && !fromHere) 0L else if (i == 0) travelMinutes(from, p) else travelMinutes(pts[i - 1], p) }
        render(ArrayList(matrix))
    } catch (e: Exception) {
        head.text = tr("Fehler: {0}", e.message ?: "")
    } finally {
        busy = false
    }
}
