package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Starts every enabled station source concurrently and waits for all of them.
suspend fun CoroutineScope.loadStations(
    useTankerkoenig: Boolean,
    useEcontrol: Boolean,
    useFrance: Boolean,
    point: GeoPoint,
    radius: Int,
    tankerkoenigKey: String,
    apiKey: String
): List<Pair<String, LoadJob>> {
    val tasks = mutableListOf<Pair<String, LoadJob>>()

    if (useTankerkoenig) {
        tasks += "tankerkoenig" to async(block = FuelPriceFetchCoroutine(point, radius, tankerkoenigKey, null, 0))
    }

    if (useEcontrol) {
        tasks += "econtrol" to async(block = ActionSuspendLambda(point, apiKey, null, 5))
    }

    if (useFrance) {
        tasks += "france" to async(block = FuelPriceFetchCoroutine(point, radius, apiKey, null, 1))
    }

    // osm is requested regardless of the flags, so the list is never empty.
    tasks += "osm" to async(block = GeocodeTask(point, radius, null))

    // Awaiting in list order; a failing source's await throws here and skips the remaining waits.
    tasks.forEach { it.second.await() }

    return tasks
}
