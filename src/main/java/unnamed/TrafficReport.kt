package unnamed

/**
 * A hazard report of drivers along the route ("sperrung", "unfall", "stau", ...): where and when,
 * its heading (negative when unknown), where it comes from ("learned" when recognised from drivers'
 * tracks), whether it was escalated, its detail text, and whether it is verified or estimated.
 */
class TrafficReport(
    @JvmField val type: String,
    @JvmField val location: GeoPoint,
    @JvmField val timestamp: Long,
    @JvmField val heading: Double,
    @JvmField val source: String,
    @JvmField val escalated: Boolean,
    @JvmField val detail: String,
    private val verified: Boolean,
    private val estimated: Boolean,
) {
    fun isVerified(): Boolean = verified

    fun isEstimated(): Boolean = estimated
}
