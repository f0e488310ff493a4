package unnamed

import java.io.Serializable

/**
 * Passes point and zoom to the Overpass query wrapped in a SuspendCallback.
 */
suspend fun geocode(point: GeoPoint, zoom: Int): Serializable =
    FuelStations.fetchWithTimeout("OpenStreetMap") { FuelStations.fetchStations(point, zoom) }
