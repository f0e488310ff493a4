package unnamed

/**
 * A speed camera on the map: fixed (OSM, offline data, the report server's "fest") or mobile
 * (reports); speed in km/h when known.
 */
data class CameraSpot(
    @JvmField val id: String,
    @JvmField val location: GeoPoint,
    @JvmField val speed: Int?,
    @JvmField val mobile: Boolean,
    @JvmField val timestamp: Long = 0L,
    @JvmField val official: Boolean = false,
    @JvmField val type: String? = null,
    @JvmField val rawId: String? = null,
    @JvmField val isExcluded: Boolean = false,
) {
    /** The report type a camera is reported under (AlertTypes' only camera type). */
    val cameraType: String get() = "blitzer"
}
