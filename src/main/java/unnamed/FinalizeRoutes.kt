package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * The last step of the route search (routeAlternatives and AlternativeRouteTask): the traffic on
 * the routes' motorways (the Autobahn API, ServiceCoroutine kind 13), placed on each route with its
 * delay (TrafficWarningSource), then the speed limits along each route (fetchRoutesForAll).
 */
suspend fun finalizeRoutes(routes: List<Route>, router: RoutingClient, profile: VehicleProfile): List<Route> = coroutineScope {
    val client = AutobahnRoadClient()
    val entries = ServiceCoroutine(ArrayList(routes.flatMap { it.roads }), client, null, 13).run(this) as List<*>
    @Suppress("UNCHECKED_CAST")
    val withTraffic = routes.map { route ->
        coroutineScope(TrafficWarningSource(route, entries, client, emptyList<TrafficReport>(), null, 0) as suspend CoroutineScope.() -> Route)
    }
    fetchRoutesForAll(this, withTraffic, router, profile)
}
