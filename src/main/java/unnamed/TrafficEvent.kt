package unnamed

/**
 * A traffic event on a route: the point index range it covers, its delay in seconds, severity,
 * type ("JAM", "ROAD_WORK", "ROAD_CLOSURE", ...), speed, text and source, whether the road is
 * closed, a width limit, and whether it was escalated or learned.
 */
data class TrafficEvent(
    @JvmField val startIndex: Int,
    @JvmField val endIndex: Int,
    @JvmField val delaySeconds: Int,
    @JvmField val severity: Int,
    @JvmField val type: String,
    @JvmField val speedLimit: Int?,
    @JvmField val text: String,
    @JvmField val source: String,
    @JvmField val closed: Boolean = false,
    @JvmField val widthLimitM: Double? = null,
    @JvmField val escalated: Boolean = false,
    @JvmField val learned: Boolean = false,
)
