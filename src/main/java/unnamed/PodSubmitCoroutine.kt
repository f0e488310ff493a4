package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * One job of awaitAllLoader: the routes of one routing variant (fetchRoutes with one alternative
 * and the variant as preference); an empty list when the request fails, so one failing variant
 * does not cancel the others. The last constructor argument is a continuation awaitAllLoader
 * passes as null.
 */
class PodSubmitCoroutine(
    private val loader: RoutingClient,
    private val start: GeoPoint,
    private val end: GeoPoint,
    private val profile: VehicleProfile,
    private val variant: String,
    private val heading: Double?,
    private val avoidPoints: List<*>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Any {
    override suspend fun invoke(scope: CoroutineScope): Any = try {
        loader.fetchRoutes(start, end, profile, 1, variant, heading = heading,
            avoidPoints = avoidPoints.filterIsInstance<RouteOverlay>())
    } catch (e: Exception) {
        emptyList<Route>()
    }
}
