/*
 * Starts one async child in scope for each key in coords, in list order, and suspends until all of
 * them finish. Every child gets the same client, corners, profile, pan time and seal list, plus
 * its own key and a trailing null. The results come back in the same order as coords.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Startet fuer jeden Schluessel aus [coords] einen parallelen Abruf und
 * wartet auf alle Ergebnisse.
 */
suspend fun awaitAllLoader(
    scope: CoroutineScope,
    coords: ArrayList<String>,
    loader: RoutingClient,
    topLeft: GeoPoint,
    bottomRight: GeoPoint,
    profileId: VehicleProfile,
    lastPanWallMs: Double?,
    vehicleBannerSeal: List<*>,
): List<Any> {
    // Presized to the key count, so adding one job per key never resizes the list.
    val jobs = ArrayList<Deferred<Any>>(coords.size)
    for (key in coords) {
        val deferred = scope.async(
            block = PodSubmitCoroutine(
                loader,
                topLeft,
                bottomRight,
                profileId,
                key,
                lastPanWallMs,
                vehicleBannerSeal,
                null,
            ),
        )
        jobs.add(deferred)
    }
    // Returns an empty list for empty coords. If any child fails, awaitAll throws that failure
    // instead of returning partial results.
    return jobs.awaitAll()
}
