package unnamed

/**
 * One item of the Autobahn API (a warning, closure or roadworks) as AutobahnRoadClient reads it:
 * its points on the road, delay in minutes, average speed, kind ("JAM", "ROAD_WORK", ...), level,
 * whether the road is blocked and a width limit in metres.
 */
data class RoadEntry(
    @JvmField val id: String,
    @JvmField val road: String,
    @JvmField val title: String,
    @JvmField val description: String,
    @JvmField val points: ArrayList<GeoPoint>,
    @JvmField val delayMinutes: Int,
    @JvmField val speedLimit: Int?,
    @JvmField val type: String,
    @JvmField val severity: Int,
    @JvmField val blocked: Boolean,
    @JvmField val widthLimitM: Double?,
)
