package unnamed

/** Gives the current position when a nearby-places lookup starts. */
fun interface LocationProvider {
    fun location(): GeoPoint
}
