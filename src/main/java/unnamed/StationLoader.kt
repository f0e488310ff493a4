/*
 * Builds, inside the caller's scope, one labelled async fetch for each enabled source flag plus an
 * OSM fetch, and returns the label and Deferred pairs once they have completed.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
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
): List<Pair<String, Deferred<Any?>>> {
    val tasks = mutableListOf<Pair<String, Deferred<Any?>>>()

    if (useTankerkoenig) {
        tasks += "tankerkoenig" to async { fetchTankerkoenigStations(point, radius, tankerkoenigKey) }
    }

    if (useEcontrol) {
        tasks += "econtrol" to async { fetchEControlStations(point, apiKey) }
    }

    if (useFrance) {
        tasks += "france" to async { fetchPrixCarburantsStations(point, radius, apiKey) }
    }

    // OSM is added unconditionally, so the list is never empty; with all three flags false it
    // holds only the osm entry.
    tasks += "osm" to async { fetchOsmStations(point, radius) }

    // Awaiting in list order rethrows a fetch's failure here, so the list is returned only when
    // every task has succeeded.
    tasks.forEach { it.second.await() }

    return tasks
}
