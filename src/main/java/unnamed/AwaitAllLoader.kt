package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Startet fuer jede Routing-Variante aus [variants] ("landstrasse", "kuerzeste", "mautfrei") einen
 * parallelen Abruf und wartet auf alle Ergebnisse: je Variante die erste Route, oder null, wenn
 * die Abfrage scheitert (ein Fehler bricht die anderen Abrufe nicht ab).
 */
suspend fun awaitAllLoader(
    scope: CoroutineScope,
    variants: List<String>,
    loader: RoutingClient,
    start: GeoPoint,
    end: GeoPoint,
    profile: VehicleProfile,
    heading: Double?,
    avoidPoints: List<RouteOverlay>,
): List<Route?> {
    val jobs = ArrayList<Deferred<Route?>>(variants.size)
    for (key in variants) {
        jobs.add(scope.async {
            try {
                loader.fetchRoutes(start, end, profile, 1, key, heading = heading, avoidPoints = avoidPoints).firstOrNull()
            } catch (e: Exception) {
                null
            }
        })
    }
    return jobs.awaitAll()
}
