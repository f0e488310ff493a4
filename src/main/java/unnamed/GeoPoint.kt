package unnamed

/** A position on the map: latitude and longitude in degrees. */
data class GeoPoint(@JvmField val lat: Double, @JvmField val lon: Double)
