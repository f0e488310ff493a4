package unnamed

import de.garlavia.app.MainActivity
import kotlinx.coroutines.withContext

suspend fun serviceCallDispatch(activity: MainActivity, provider: LocationProvider, distance: Double): Any? {
    val dispatch = activity.dispatch
    // The location is read in the caller's context, before switching to ScopeHolder.
    val point = provider.location()
    return withContext(ScopeHolder, NearbyPlacesFetcher(dispatch, point, distance, null))
}

suspend fun serviceCallCamera(activity: MainActivity, provider: LocationProvider, distance: Double): Any? {
    val cameraService = activity.cameraService
    val point = provider.location()
    // Unlike the dispatch call, distance comes before point here.
    return withContext(ScopeHolder, NearbyPlacesFetcher(cameraService, distance, point, null))
}
