package unnamed

/** Kinds of places on a works site. */
enum class PlaceType { GATE, WEIGH, LOAD, PARKING, HALL, AREA, OTHER }

/** A place on a works site (gate, weighbridge, loading dock ...); saved ones were stored by a driver. */
data class Place(val name: String, val kind: PlaceType, val location: GeoPoint, val note: String, val saved: Boolean)

/** A known works site: name, city, centre, rough radius in metres and the words that name it. */
class WorksSite(val name: String, val city: String, lat: Double, lon: Double, val radius: Int, val literals: List<String>) {
    val center = GeoPoint(lat, lon)
}
