package unnamed

/**
 * A school or kindergarten read from OpenStreetMap (OverpassClient): id ("w…"/"n…"), whether it is
 * a kindergarten, its position, the way's outline when it is a way, and its name (possibly empty).
 * Written from OverpassClient, which builds and stores it.
 */
data class SchoolPlace(
    @JvmField val id: String,
    @JvmField val isKindergarten: Boolean,
    @JvmField val position: GeoPoint,
    @JvmField val geometry: List<GeoPoint>?,
    @JvmField val name: String
)
