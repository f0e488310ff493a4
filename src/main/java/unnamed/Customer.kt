package unnamed

/** A geocoded place: its position and the label the search shows. */
data class Customer(val coord: GeoPoint, val label: String)
