package unnamed

import de.garlavia.app.MainActivity

/**
 * Gives each station of a fuel search its price for the fuel type [query], its distance from the
 * position, whether it lies along the chosen route (within 500 m of a route point) and whether it
 * is closed; nearest first.
 */
class ApplyPricesBlock(
    private val search: PriceRequest,
    private val context: MainActivity,
    private val query: String,
) {
    fun run(): List<FuelStationInfo> {
        val here = context.currentPosition
        val layers = context.layers
        val route = layers.routes.getOrNull(layers.selectedIndex) as Route?
        return search.stations.map { station ->
            context.priceFor(station, query).copy(
                distance = if (here != null) GeoMath.distanceMeters(here, station.location) else 0.0,
                onRoute = route != null && route.points.any { GeoMath.distanceMeters(it, station.location) < 500.0 },
                inactive = station.isOpen == false,
            )
        }.sortedBy { it.distance }
    }
}
