package unnamed

/** A request for a route to a destination (MainActivity.requestRoute). Written from its caller. */
data class RouteRequest(@JvmField val destination: Destination)
