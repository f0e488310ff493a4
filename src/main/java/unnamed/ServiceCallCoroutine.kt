/*
 * Two suspend helpers each read the provider's location and then hand a service taken from the
 * activity, together with that location and the distance, to a NearbyPlacesFetcher block run on
 * the IO dispatcher, returning whatever that block yields.
 */
package unnamed

import de.garlavia.app.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun serviceCallDispatch(activity: MainActivity, provider: LocationProvider, distance: Double): Any? {
    val dispatch = activity.dispatch
    // The location is read in the caller's context, before switching to the IO dispatcher.
    val point = provider.location()
    return withContext(Dispatchers.IO, NearbyPlacesFetcher(dispatch, point, distance, null) as suspend CoroutineScope.() -> Any?)
}

suspend fun serviceCallCamera(activity: MainActivity, provider: LocationProvider, distance: Double): Any? {
    val cameraService = activity.cameraService
    val point = provider.location()
    // As in serviceCallDispatch, only the fetcher's block runs on IO, after it is cast to the
    // suspend block type that withContext takes.
    return withContext(Dispatchers.IO, NearbyPlacesFetcher(cameraService, distance, point, null) as suspend CoroutineScope.() -> Any?)
}
