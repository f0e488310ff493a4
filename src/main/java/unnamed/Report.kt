package unnamed

/** A hazard or camera report the driver made, kept on the device. */
data class Report(
    val id: String,
    val type: String,
    val pos: GeoPoint,
    val speed: Int?,
    val timestamp: Long,
    val road: String,
    val official: Boolean,
    val bearing: Int,
)
