package unnamed

import kotlinx.coroutines.coroutineScope

/**
 * AlternativeRouteTask's parallel search of the routing variants: per variant its first route, or
 * null when it has none (awaitAllLoader's jobs give each variant's routes).
 */
class AlternativeRouteQuery(
    private val variants: ArrayList<String>,
    private val loader: RoutingClient,
    private val start: GeoPoint,
    private val end: GeoPoint,
    private val profile: VehicleProfile,
    private val heading: Double?,
    private val avoidPoints: List<RouteOverlay>,
) {
    suspend fun await(): List<Route?> = coroutineScope {
        awaitAllLoader(this, variants, loader, start, end, profile, heading, avoidPoints)
            .map { (it as List<*>).firstOrNull() as Route? }
    }
}
