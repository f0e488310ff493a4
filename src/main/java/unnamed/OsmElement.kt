package unnamed

/**
 * A construction site read from OpenStreetMap: its id ("w…" for a way, "n…" for a node), the point
 * that places it (a way's middle point), the way's points (empty for a node) and its label (the
 * road's ref, else its name, possibly empty). Written from OverpassKt, which builds and stores it.
 */
data class OsmElement(
    @JvmField val id: String,
    @JvmField val point: GeoPoint,
    @JvmField val way: List<GeoPoint>,
    @JvmField val label: String
)
