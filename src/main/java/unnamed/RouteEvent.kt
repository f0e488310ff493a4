package unnamed

/**
 * A truck restriction that lies on the route: its id, the restriction and how far along the route
 * it is, in metres. Written from its callers (ClickHandler, DialogClickListener, MapClickListener).
 */
data class RouteEvent(
    @JvmField val id: String,
    @JvmField val restriction: RoadRestriction,
    @JvmField val distanceMeters: Double,
)
