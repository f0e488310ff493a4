package unnamed

/** A place the route must not pass in one direction: its point and the heading (degrees) it is passed in. */
data class RouteOverlay(@JvmField val point: GeoPoint, @JvmField val heading: Double)
