package unnamed

/**
 * A truck restriction read from OpenStreetMap (OverpassRestrictions): id (the element's "w…"/"n…"
 * id and the kind), the point that places it (a way's middle point), the way's points (null for a
 * node), its kind, the limit (metres or tonnes, null when it has none), the tag it came from, the
 * condition of a conditional tag, whether the road is one way, and the road's name or ref.
 * Written from OverpassRestrictions, which builds and stores it, and MatchSuspendLambda.
 */
data class RoadRestriction(
    @JvmField val id: String,
    @JvmField val location: GeoPoint,
    @JvmField val way: List<GeoPoint>?,
    @JvmField val kind: RestrictionType,
    @JvmField val value: Double?,
    @JvmField val text: String,
    @JvmField val cond: String,
    @JvmField val oneway: Boolean,
    @JvmField val name: String
)
