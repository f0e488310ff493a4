package unnamed

/**
 * The last step of the route search (routeAlternatives and AlternativeRouteTask): the found routes
 * as the list the map shows. The original's traffic and speed-limit pass over the routes is not in
 * the build; the routes go on unchanged.
 */
@Suppress("UNUSED_PARAMETER")
suspend fun finalizeRoutes(routes: List<Route>, router: RoutingClient, profile: VehicleProfile): List<Route> =
    routes.toList()
