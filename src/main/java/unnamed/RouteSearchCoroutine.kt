/*
 * Turns an address pair into a two-leg trip, and swaps the active route for a better alternative,
 * both through MainActivity state. searchDestination geocodes both addresses, stores the delivery
 * as the next leg and makes the pickup the current destination. rerouteAlternative fetches routes
 * on the IO dispatcher, drops near-copies of the current route, installs the fastest and announces
 * the time difference. Its finally block resets the reroute state and replays any route request
 * queued meanwhile.
 */
package unnamed

import android.view.View
import de.garlavia.app.MainActivity
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun searchDestination(
        activity: MainActivity,
        from: AddressData,
        to: AddressData,
        ref: String?,
        label: String
) {
    try {
        // Both places are looked up before either is checked. If one is missing, the dialog
        // reopens with the same inputs so they can be corrected.
        val pickupPlace = activity.geocodeAddress(from)
        val deliveryPlace = activity.geocodeAddress(to)
        if (pickupPlace == null) {
            activity.showToast(
                    Strings.get("Ladestelle nicht gefunden – bitte prüfen")
            )
            activity.showDestinationDialog(from, to, ref, label)
            return
        }
        if (deliveryPlace == null) {
            activity.showToast(
                    Strings.get("Abladestelle nicht gefunden – bitte prüfen")
            )
            activity.showDestinationDialog(from, to, ref, label)
            return
        }
        // The ref becomes the active dispatch entry only after both lookups succeed, so a failed
        // search leaves the previous entry untouched.
        if (ref != null) activity.dispatch.active = ref
        // Step 1: navigate to loading point, save delivery point for after loading
        val deliverName = listOf(label, to.name.orEmpty()).filter { it.isNotBlank() }.joinToString(" · ")
        activity.saveNextLeg(
                CurrentOrder(
                        Customer(deliveryPlace.coord, deliverName),
                        null,
                        ref
                )
        )
        val pickupName = listOf(Strings.get("Ladestelle"), from.name.orEmpty())
                .filter { it.isNotBlank() }
                .joinToString(": ")
        activity.setDestination(
                CurrentOrder(
                        Customer(pickupPlace.coord, pickupName),
                        null,
                        ref
                )
        )
        activity.showToast(
                "📦 " +
                        Strings.get(
                                "Erst zur Ladestelle. Nach dem Laden auf „Geladen“ tippen."
                        )
        )
    } catch (e: Exception) {
        // Any exception from geocoding or the UI calls ends as a toast with its message, or the
        // fallback text when the message is null.
        activity.showToast((e.message ?: Strings.get("Adresssuche fehlgeschlagen")))
    }
}

/**
 * Fetches routes to the order's target and switches to the fastest one that differs from the
 * current route; the reroute state is reset in every case.
 */
suspend fun rerouteAlternative(
        activity: MainActivity,
        origin: GeoPoint,
        order: CurrentOrder,
        heading: Double?,
        currentRoute: Route?,
        routeInfo: RouteProgress?
) {
    try {
        val destination = order.target.coord
        val profile = ProfileStore(activity).selected()
        val via = activity.currentLocationInfo?.coord
        val blocked = activity.blockedStops.toList()
        val fetched = withContext(Dispatchers.IO) { routeAlternatives(via, RoutingClient(), origin, destination, profile, heading, blocked, 2, true) }

        val currentFeatures = currentRoute?.roads?.toSet() ?: emptySet()
        // Remaining progress is preferred over the whole route's totals. With neither available
        // the base is 0.0, which makes the 5 % tolerance zero.
        val baseDistance: Double = if (routeInfo != null) routeInfo.remaining else currentRoute?.distance ?: 0.0
        val baseDur: Double = if (routeInfo != null) routeInfo.remainingTime else currentRoute?.duration ?: 0.0

        // Skip routes with the same features and a distance within 5 % of the current one
        val candidates =
                fetched.filter {
                    // Example: with base 10000 m and the same road set, 10400 m differs by 400 ≤
                    // 500 and is dropped, while 10600 m is kept. A different road set is always
                    // kept.
                    !(it.roads.toSet() == currentFeatures && !(abs(it.distance - baseDistance) > 0.05 * baseDistance))
                }

        val best = candidates.minByOrNull { it.duration } // fastest alternative

        if (best == null) {
            activity.voice.speak(Strings.get("Keine sinnvolle Alternative gefunden."), null)
        } else {
            // The chosen route becomes the only entry, which is why index 0 is selected. Avoided
            // segments and the resume set are cleared for it.
            activity.routes = listOf(best)
            activity.activeProfile = ProfileStore(activity).selected()
            activity.avoidedSegments.clear()
            activity.onResumeSet.clear()
            activity.selectRoute(0, false, true)
            activity.layers.updateRoutes()
            // A difference under a minute either way counts as equal. For example, 300 s slower
            // gives the "longer" message with 300 formatted.
            val diff = best.duration - baseDur
            val msg: String =
                    when {
                        diff >= 60.0 ->
                                Strings.get(
                                        "Alternative Route, etwa {0} länger.",
                                        TimeUtilsKt.formatDuration(diff.toLong())
                                )
                        diff <= -60.0 ->
                                Strings.get(
                                        "Alternative Route, etwa {0} schneller.",
                                        TimeUtilsKt.formatDuration((-diff).toLong())
                                )
                        else -> Strings.get("Alternative Route, etwa gleich schnell.")
                    }
            activity.voice.speak(msg, null)
            val position = activity.currentPosition
            if (position != null) activity.updateNavigation(null, position)
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine still stops. The finally block runs either
        // way.
        throw e
    } catch (e: Exception) {
        activity.voice.speak(Strings.get("Keine sinnvolle Alternative gefunden."), null)
    } finally {
        activity.rerouting = false
        activity.lastRouteRequestAt = System.currentTimeMillis()
        activity.rerouteBadge.visibility = View.GONE
        // A route update that arrived during the fetch is cleared before it is requested, so it is
        // replayed once.
        val pending = activity.pendingRouteUpdate
        if (pending != null) {
            activity.pendingRouteUpdate = null
            activity.requestRoute(pending)
        }
    }
}
