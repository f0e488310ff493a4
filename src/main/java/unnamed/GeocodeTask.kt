package unnamed

import java.io.Serializable

/**
 * Passes point and radius to the Overpass query wrapped in a SuspendCallback.
 */
suspend fun fetchOsmStations(point: GeoPoint, radiusKm: Int): Serializable =
    FuelStations.fetchWithTimeout("OpenStreetMap") { FuelStations.fetchStations(point, radiusKm) }
