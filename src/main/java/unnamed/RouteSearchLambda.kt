/*
 * routeSearch fetches route alternatives on the IO dispatcher, discards them if the active route
 * changed in the meantime, and otherwise stores them in the activity and resets its off-route
 * counters. It then selects route 0, runs the one-shot start or announce actions for a NEW route,
 * speaks a voice notice that depends on the update kind, and draws the first route. On failure it
 * rolls back any avoided restriction and reports the error according to the update kind.
 * addressSearch geocodes a typed address and either requests a route directly or lists the
 * matches.
 */
package unnamed

import android.view.View
import de.garlavia.app.MainActivity
import kotlin.math.abs
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun routeSearch(
    activity: MainActivity,
    start: GeoPoint?,
    via: GeoPoint?,
    guidance: CurrentOrder,
    profile: VehicleProfile,
    updateKind: RouteUpdateKind,
    heading: Double?,
    oldEstimatedTime: Long?,
    newRoadName: String?
) {
    var toastMessage: String? = null
    try {
        // If start is null, start!! throws a NullPointerException here; the generic catch reports
        // it, falling back to the default text when the exception has no message.
        val engineRoutes = withContext(Dispatchers.IO) { routeAlternatives(
            via,
            RoutingClient(),
            start!!,
            guidance.target.coord,
            profile,
            heading,
            activity.blockedStops.toList(),
            if (updateKind == RouteUpdateKind.REROUTE) 0 else 2,
            !activity.navigating
        ) }
        // This is an identity check: if another route became active while the search ran, the
        // result is dropped. The finally block still clears the rerouting state.
        if (activity.activeRoute !== guidance) return
        // If the engine returns an empty list, first() throws NoSuchElementException, which ends
        // in the error branch below.
        activity.routes = if (activity.navigating) listOf(engineRoutes.first()) else engineRoutes
        activity.activeProfile = profile
        activity.avoidedSegments.clear()
        activity.onResumeSet.clear()
        activity.offRouteCounter = 0
        activity.offRouteCount = 0
        activity.rerouteFailures = 0
        // Index 0 is the engine's first route, the only one kept while navigating.
        activity.selectRoute(0, updateKind === RouteUpdateKind.NEW, updateKind !== RouteUpdateKind.REFRESH)
        // A set avoidedRestriction is the restriction this route was built to avoid. Success consumes it.
        if (activity.avoidedRestriction != null) {
            activity.avoidedRestriction = null
            activity.showToast(Strings.tr("Neue Route ohne diese Beschränkung"))
        }
        activity.layers.updateRoutes()
        activity.startBtn.isEnabled = true
        // hasLoadedTarget is a one-shot flag and is cleared before navigation starts.
        if (updateKind === RouteUpdateKind.NEW && !activity.navigating && activity.hasLoadedTarget) {
            activity.hasLoadedTarget = false
            activity.startNavigation()
        }
        // Voice-triggered navigation starts only if the remembered order id matches the active
        // route's order id; the id is cleared first, so it starts once.
        if (updateKind === RouteUpdateKind.NEW && !activity.navigating
            && activity.voiceStartedOrderId != null
            && activity.voiceStartedOrderId == activity.activeRoute?.orderId
        ) {
            activity.voiceStartedOrderId = null
            activity.startNavigation()
        }
        if (updateKind === RouteUpdateKind.NEW && !activity.navigating && activity.currentTitle != null) {
            val title = activity.currentTitle!!
            activity.currentTitle = null
            activity.announceRouteStart(title)
        }
        activity.trafficListBtn.isEnabled = true

        // This branches on the enum constant's declaration position, so reordering RouteUpdateKind
        // changes which branch runs. Ordinals above 2 do nothing.
        when (updateKind.ordinal) {
            0 -> {}
            1 -> activity.voice.speakQuietly(Strings.tr("Route wird neu berechnet"))
            2 -> {
                val newRoute = engineRoutes.first()
                val estimatedArrivalMillis =
                    System.currentTimeMillis() + (newRoute.duration * 1000).toLong()
                // This is the street of the second step, or null when the route has fewer than two
                // steps.
                val newRouteRoadName = newRoute.steps.getOrNull(1)?.street
                // This is the saving in whole minutes; the division truncates toward zero. For
                // example, 450000 ms earlier gives 7. A slower new route gives a negative value.
                val etaSaving = if (oldEstimatedTime != null) {
                    (oldEstimatedTime - estimatedArrivalMillis) / 60000L
                } else 0L
                // A null newRoadName compared with a non-null street counts as a different road.
                if (activity.navigating && etaSaving >= 5 && newRouteRoadName != newRoadName) {
                    activity.voice.speakQuietly(
                        Strings.tr(
                            "Stau auf der bisherigen Strecke. Schnellere Route gefunden, Ersparnis etwa {0} Minuten.",
                            etaSaving
                        )
                    )
                } else {
                    // Otherwise a new arrival time is announced only if it moved by more than 5
                    // minutes in either direction. Nothing is spoken when there is no old
                    // estimate.
                    if (oldEstimatedTime != null &&
                        abs(estimatedArrivalMillis - oldEstimatedTime) > 300000L
                    ) {
                        activity.voice.speakQuietly(
                            Strings.tr(
                                "Verkehrslage aktualisiert. Neue Ankunftszeit {0} Uhr",
                                activity.formatClock(estimatedArrivalMillis)
                            )
                        )
                    }
                }
            }
        }

        activity.drawRoute(engineRoutes.first())
        activity.showRouteSummary(engineRoutes.first())
        // While navigating, this refreshes the guidance against the last known position.
        activity.currentPosition?.let { pos ->
            if (activity.navigating) activity.updateNavigation(null, pos)
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it propagates instead of being shown as a routing error.
        throw e
    } catch (e: Exception) {
        toastMessage = e.message ?: Strings.tr("Route konnte nicht berechnet werden")
        if (activity.avoidedRestriction != null) {
            // The failed restriction is unblocked so later searches stop avoiding it.
            activity.blockedStops.remove(activity.avoidedRestriction!!)
            activity.avoidedRestriction = null
            activity.showToast(Strings.tr("Keine Route um diese Beschränkung gefunden"))
        }
        // For a NEW route the error replaces the route info, and the pending title is dropped so
        // no start announcement follows later.
        if (updateKind === RouteUpdateKind.NEW) {
            activity.routeInfo.text = toastMessage
            activity.currentTitle = null
        }
        when (updateKind) {
            RouteUpdateKind.REROUTE -> {
                // rerouteFailures is reset to 0 on success, so only the first of consecutive reroute
                // failures shows a toast.
                if (activity.rerouteFailures++ == 0) activity.showToast(toastMessage)
            }
            RouteUpdateKind.REFRESH -> {}
            else -> activity.showToast(toastMessage)
        }
    } finally {
        // This runs on every exit, including the stale-result return. A queued pendingRouteUpdate is
        // cleared before it is requested, so it fires once.
        activity.rerouting = false
        activity.rerouteBadge.visibility = View.GONE
        val pending = activity.pendingRouteUpdate
        if (pending != null) {
            activity.pendingRouteUpdate = null
            activity.requestRoute(pending)
        }
    }
}

/**
 * Null city or country is sent as an empty string. A non-null area routes straight to the first
 * match; a single match routes without title or customer name; several matches open a result list.
 */
suspend fun addressSearch(
    activity: MainActivity,
    street: String,
    housenumber: String,
    postalCode: String,
    city: String?,
    country: String?,
    area: String?,
    bucket: String,
    title: String?
) {
    // A failed search is reported in finally; the early return for no matches shows its own toast
    // instead.
    var searchHttpException: Exception? = null
    try {
        val customers = activity.services.searchAddress(street, housenumber, postalCode, city ?: "", country ?: "")
        if (customers.isEmpty()) {
            activity.showToast(Strings.tr("Adresse nicht gefunden – bitte Schreibweise prüfen"))
            return
        }
        val selectedTitle = area
        if (selectedTitle != null) {
            val first = customers.first()
            // A blank bucket (empty or whitespace only) leaves the label unchanged; otherwise "B"
            // and label "L" become "B, L".
            val fullName = if (!bucket.isBlank()) bucket + ", " + first.label else first.label
            val withBucket = Customer(first.coord, fullName)
            activity.requestRoute(RouteRequest(Destination(withBucket, title, customerName = selectedTitle)))
        } else if (customers.size == 1) {
            val first = customers.first()
            val fullName = if (!bucket.isBlank()) bucket + ", " + first.label else first.label
            val withBucket = Customer(first.coord, fullName)
            activity.requestRoute(RouteRequest(Destination(withBucket)))
        } else {
            activity.showSearchResults(
                customers.map { cust ->
                    val withBucket = if (!bucket.isBlank()) {
                        Customer(cust.coord, bucket + ", " + cust.label)
                    } else {
                        cust
                    }
                    // The list shows the plain label, while the attached customer carries the
                    // bucket-prefixed label.
                    ResultItem("📍 " + cust.label, bucket, withBucket, null, null, 24)
                }
            )
        }
    } catch (e: Exception) {
        searchHttpException = e
    } finally {
        if (searchHttpException != null) {
            activity.showToast(searchHttpException.message ?: Strings.tr("Adresssuche fehlgeschlagen"))
        }
    }
}
