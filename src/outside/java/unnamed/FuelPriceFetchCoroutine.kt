package unnamed

/**
 * Both fetchers differ only in the source name and the last StationFetcher argument, 0 or 1.
 */
suspend fun fetchTankerkoenigStations(
        location: GeoPoint,
        radius: Int,
        fuelType: String
) =
        FuelStations.queryOverpass(
                "Tankerkönig",
                StationFetcher(location, radius, fuelType, null, 0)
        )

suspend fun fetchPrixCarburantsStations(
        location: GeoPoint,
        radius: Int,
        fuelType: String
) =
        FuelStations.queryOverpass(
                "prix-carburants.gouv.fr",
                StationFetcher(location, radius, fuelType, null, 1)
        )
