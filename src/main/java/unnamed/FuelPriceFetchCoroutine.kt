/*
 * Wraps three station sources in FuelStations.fetchWithTimeout, each with its own source label.
 * Two use StationFetcher, differing in the third argument (API key or fuel type) and the trailing
 * 0 or 1. The third uses FuelStations.query.
 */
package unnamed

suspend fun fetchTankerkoenigStations(
        location: GeoPoint,
        radius: Int,
        apiKey: String
) =
        FuelStations.fetchWithTimeout(
                "Tankerkönig"
        ) { StationFetcher(location, radius, apiKey, 0)() as List<FuelStation>? }

suspend fun fetchPrixCarburantsStations(
        location: GeoPoint,
        radius: Int,
        fuelType: String
) =
        FuelStations.fetchWithTimeout(
                "prix-carburants.gouv.fr"
        ) { StationFetcher(location, radius, fuelType, 1)() as List<FuelStation>? }

internal suspend fun fetchEControlStations(location: GeoPoint, fuelType: String) =
    FuelStations.fetchWithTimeout("E-Control") { FuelStations.query(location, fuelType) }
