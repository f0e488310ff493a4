package unnamed

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

suspend fun routeAlternatives(
    via: GeoPoint?,
    router: RoutingClient,
    start: GeoPoint,
    destination: GeoPoint,
    profile: VehicleProfile,
    heading: Double?,
    waypoints: List<RouteOverlay>,
    count: Int,
    truckPreviewCap: Boolean,
): List<Route> {
    val first = try {
        val found = if (via != null) {
            // With a via point, no alternatives are requested (count 0) and "through" is tried
            // first; an ApiException retries once with "break", and a failure of that retry
            // propagates.
            try {
                router.fetchRoutes(
                    start, destination, profile, 0, "", via, "through",
                    heading, waypoints,
                )
            } catch (e: ConfigException) {
                // „through“ fehlgeschlagen → erneut mit „break“.
                router.fetchRoutes(
                    start, destination, profile, 0, "", via, "break",
                    heading, waypoints,
                )
            }
        } else {
            router.fetchRoutes(
                start, destination, profile, count, "",
                heading = heading, avoidPoints = waypoints,
            )
        }
        found.toMutableList()
    } catch (noRoute: NoRouteException) {
        // Ohne Zwischenziel und nicht für Motorräder: eine einzelne Ersatzroute versuchen.
        if (via != null || profile.toTruckType() == "motorcycle") throw noRoute
        val fallback = router.planRoute(
            start, destination, profile, heading, waypoints, 10000.0, false,
        ) ?: throw noRoute
        mutableListOf(fallback)
    }

    // Lkw: eine deutlich schnellere Vergleichsroute (mind. 120 s und 10 %) wird vorangestellt.
    if (via == null && profile.toTruckType() == "truck" && first.isNotEmpty() &&
        first[0].restrictedTail == 0.0
    ) {
        try {
            val vorschau = router.planRoute(
                start, destination, profile, heading, waypoints, 2000.0, true,
            )
            // Both bounds must hold. A 3000 s route needs a preview under 2700 s, and a 1000 s
            // route needs one under 880 s, so the 120 s margin decides below 1200 s.
            if (vorschau != null &&
                vorschau.duration < first[0].duration - 120 &&
                vorschau.duration < first[0].duration * 0.9
            ) {
                // Index 0 makes the preview the leading route, and it counts toward the count + 1
                // limit below.
                first.add(0, vorschau)
            }
        } catch (e: Exception) {
            // Vorschaufehler dürfen den echten Plan nicht ersetzen.
        }
    }

    // Weitere Varianten nur ohne Zwischenziel, wenn gewünscht und solange Routen fehlen.
    if (via == null && truckPreviewCap && count > 0 && first.size < count + 1) {
        val varianten = mutableListOf(
            "landstrasse", "kuerzeste",
        ).apply { if (!profile.avoidTolls) add("mautfrei") }
        // Varianten parallel abfragen.
        val kandidaten = coroutineScope {
            varianten.map { c ->
                async {
                    try {
                        router.fetchRoutes(
                            start, destination, profile, 1, c,
                            heading = heading, avoidPoints = waypoints,
                        ).firstOrNull()
                    } catch (e: Exception) {
                        // A failed variant yields null and is dropped, so one failing request does
                        // not fail the whole scope.
                        null
                    }
                }
            }.awaitAll()
        }.filterNotNull()

        val bestzeit = first.minOf { it.duration }
        // Candidates are checked in the order of varianten, and each accepted one joins first, so
        // later candidates are also compared against it.
        for (k in kandidaten) {
            if (first.size >= count + 1) break
            // With a best time of 3000 s, candidates over 5400 s are skipped.
            if (k.duration > bestzeit * 1.6 + 600) continue
            // Gemeinsamer Korridor: überschneidet sich der Kandidat zu mehr als 88 % mit
            // einer vorhandenen Route, wird er verworfen.
            val overlap = first.any { r -> corridorOverlap(k.points, r.points) > 0.88 }
            if (!overlap) first.add(k)
        }
    }
    return coroutineScope { finalizeRoutes(first, router, profile) }
}

// Anteil der Stichpunkte des Kandidaten, die in Rasterzellen (samt Nachbarzellen)
// der vorhandenen Route liegen.
private fun corridorOverlap(candidate: List<GeoPoint>, existing: List<GeoPoint>): Double {
    if (candidate.isEmpty() || existing.isEmpty()) return 0.0
    val cells = HashSet<Long>()
    for (p in existing) {
        val lat = p.lat
        val lon = p.lon
        // Cells are 1/1800 degree of latitude by 1/1200 degree of longitude. The offsets move 0.72
        // of a cell, so points near an edge also mark the north, south, east or west neighbour.
        cells.add((Math.round(lat * 1800) shl 32) xor Math.round(lon * 1200))
        cells.add((Math.round((lat + 0.0004) * 1800) shl 32) xor Math.round(lon * 1200))
        cells.add((Math.round((lat - 0.0004) * 1800) shl 32) xor Math.round(lon * 1200))
        cells.add((Math.round(lat * 1800) shl 32) xor Math.round((lon + 0.0006) * 1200))
        cells.add((Math.round(lat * 1800) shl 32) xor Math.round((lon - 0.0006) * 1200))
    }
    // This gives about 300 samples: 1000 points give step 3 and 334 samples, and below 600 points
    // every point is checked.
    val step = maxOf(1, candidate.size / 300)
    var sampled = 0
    var hits = 0
    for (i in 0..candidate.size - 1 step step) {
        sampled++
        val p = candidate[i]
        if (cells.contains((Math.round(1800 * p.lat) shl 32) xor Math.round(1200 * p.lon))) hits++
    }
    // sampled is at least 1 here because candidate is not empty.
    return hits.toDouble() / sampled
}
