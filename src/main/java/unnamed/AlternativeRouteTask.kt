/*
 * Computes a primary route, optionally via start, and passes the resulting list to travelRecom. If
 * routing fails with no via point and a non-motorcycle profile, fallbackRoute joins two legs split
 * at a point shortly before the destination. When alternatives are wanted, results from other
 * profiles are added one by one. A result is added only if it is not much slower than the fastest
 * route so far. overlapRatioWith must also show that it shares at most 88% of its sampled points
 * with every route already kept.
 */
package unnamed

class AlternativeRouteTask(
        private val start: GeoPoint?,
        private val routeService: RoutingClient,
        private val from: GeoPoint,
        private val to: GeoPoint,
        private val vehicle: VehicleProfile,
        private val heading: Double?,
        private val avoid: List<RouteOverlay>,
        private val alternativeCount: Int,   // wie viele Varianten
        private val allowAlternatives: Boolean,   // ob überhaupt Varianten gesucht werden sollen
) {
	suspend fun run(): Any? = run {
		val routes: MutableList<Route> = try {
			// Primäre Route berechnen (ggf. über den Zwischenpunkt, sonst mit "break")
			(if (start != null) {
				try {
					// The via request first uses "through"; only a ConfigException retries it with
					// "break", while a RoutingException goes to the outer catch.
					routeService.fetchRoutes(from, to, vehicle, 0, "", start, "through", heading, avoid)
				} catch (f: ConfigException) {
					routeService.fetchRoutes(from, to, vehicle, 0, "", start, "break", heading, avoid)
				}
			} else routeService.fetchRoutes(from, to, vehicle, alternativeCount, "",
					heading = heading, avoidPoints = avoid)).toMutableList()
		} catch (noRoute: NoRouteException) {
			// With a via point or the motorcycle profile the failure is rethrown; otherwise
			// fallbackRoute rethrows the same exception if no split route works.
			if (start != null || vehicle.toTruckType() == "motorcycle") throw noRoute
			mutableListOf(fallbackRoute(noRoute))
		}

		// The target is the primary route plus alternativeCount variants: with a count of 2, three
		// routes from the first request end the search here.
		if (start != null || !allowAlternatives || alternativeCount <= 0 ||
				routes.size >= alternativeCount + 1)
			return@run finalizeRoutes(routes, routeService, vehicle)
		// Weitere Varianten über andere Profile suchen
		val variants = arrayListOf("landstrasse", "kuerzeste")
		// The "mautfrei" profile is queried only when the vehicle does not already avoid tolls.
		if (!vehicle.avoidTolls) variants.add("mautfrei")
		val v = AlternativeRouteQuery(variants, routeService, from, to, vehicle, heading, avoid).await()

		val candidates = v.filterNotNull()
		val fastest = routes.minOf { it.duration }
		// Candidates are tried in the order returned. With a fastest duration of 3000, anything
		// over 1.6 × 3000 + 600 = 5400 is skipped.
		for (candidate in candidates) {
			if (routes.size >= alternativeCount + 1) break
			// höchstens 60 % plus 600 länger als die schnellste Route
			if (candidate.duration > 1.6 * fastest + 600) continue
			// nur übernehmen, wenn sie sich von jeder bisherigen Route deutlich unterscheidet
			if (routes.none { candidate.points.overlapRatioWith(it) > 0.88 })
				// Overlap is also checked against candidates added earlier in this loop, so two
				// near-identical alternatives cannot both be kept.
				routes.add(candidate)
		}

		return@run finalizeRoutes(routes, routeService, vehicle)
	}

	// Ersatz-Route aus zwei Teilstücken über einen Punkt vor dem Ziel
	private suspend fun fallbackRoute(noRoute: NoRouteException): Route {
		val prefix = try {
			routeService.fetchRoutes(from, to, vehicle, 0, "", heading = heading, avoidPoints = avoid,
					).firstOrNull()
		} catch (f: ConfigException) {
			null
		}
		return searchSplit(prefix) ?: throw noRoute
	}

	// Anteil der (gesampelten) Punkte, die im groben Raster der anderen Route liegen
	private fun List<GeoPoint>.overlapRatioWith(route: Route): Double {
		// An empty list yields 0.0, which counts as no overlap.
		if (isEmpty() || route.points.isEmpty()) return 0.0
		// Rasterzellen jedes Punkts samt vier Nachbarzellen sammeln
		val allHashes = HashSet<Long>()
		for (point in route.points) {
			val lat = point.lat
			val lon = point.lon
			// The cell key puts the rounded lat × 1800 in the high bits and XORs it with the
			// rounded lon × 1200. The ±0.0004 and ±0.0006 offsets are both 0.72 of a cell, so lat
			// 50.0 marks cell 90000 and also 90001.
			allHashes.add(Math.round(lat * 1800) shl 32 xor Math.round(lon * 1200))
			allHashes.add(Math.round((lat + 0.0004) * 1800) shl 32 xor Math.round(lon * 1200))
			allHashes.add(Math.round((lat - 0.0004) * 1800) shl 32 xor Math.round(lon * 1200))
			allHashes.add(Math.round(lat * 1800) shl 32 xor Math.round((lon + 0.0006) * 1200))
			allHashes.add(Math.round(lat * 1800) shl 32 xor Math.round((lon - 0.0006) * 1200))
		}
		// — dann mit unserer Liste abgleichen
		val step = Math.max(1, size / 300)
		var samples = 0
		var matches = 0
		for (i in 0..size - 1 step step) {
			samples++
			if (allHashes.contains(Math.round(1800 * this[i].lat) shl 32 xor Math.round(1200 * this[i].lon)))
				matches++
		}
		// samples is at least 1 here, since the list is non-empty.
		return matches.toDouble() / samples
	}

	private suspend fun searchSplit(prefix: Route?): Route? {
		if (prefix == null || prefix.points.size < 2)
			return null
		val points = prefix.points
		// Restlänge ab jedem Punkt bis zum Ende (Haversine, Erdradius 6371 km)
		val prefixLengths = DoubleArray(points.size)
		// This walks backward, so prefixLengths[i] is the haversine distance in metres from point
		// i to the last point; the last entry stays 0.
		for (i in points.size - 2 downTo 0) {
			val p = points[i]
			val q = points[i + 1]
			val sinLat = Math.sin(Math.toRadians(q.lat - p.lat) / 2)
			val sinLon = Math.sin(Math.toRadians(q.lon - p.lon) / 2)
			val cosProduct = Math.cos(Math.toRadians(q.lat)) * Math.cos(Math.toRadians(p.lat))
			prefixLengths[i] = Math.asin(Math.sqrt(sinLon * sinLon * cosProduct + sinLat * sinLat)) * (2 * 6.371E06) + prefixLengths[i + 1]
		}
		var previous = -1
		// For each distance in metres, k is the last point still at least that far from the end.
		// The loop stops when no such point exists, when k repeats or when it is the start point.
		for (dist in listOf(300.0, 1000.0, 2500.0, 5000.0, 10000.0)) {
			val k = points.indices.lastOrNull { prefixLengths[it] >= dist }
			if (k == null || k == previous || k == 0) break

			val halfWay = points[k]
			// A RoutingException on the first leg just moves on to the next, longer distance.
			val p2 = try {
				routeService.fetchRoutes(from, halfWay, vehicle, 0, "", heading = heading, avoidPoints = avoid).firstOrNull()
			} catch (noRoute: NoRouteException) {
				null
			}
			if (p2 != null) {
				val p3 = try {
					// The second leg is requested without heading or avoid.
					routeService.fetchRoutes(halfWay, to, vehicle, 0, "").firstOrNull()
				} catch (f: ConfigException) {null}
				if (p3 != null) {
					// Erste Route und Fortsetzung zusammenhängen
					val offset = p2.points.size - 1
					// The split point ends p2 and starts p3, so it is dropped once. With 50 points
					// in p2, the offset is 49, which moves a p3 step at progress 0 to index 49.
					val mergedPoints = p2.points + p3.points.drop(1)
					// Trailing ARRIVE steps of the first leg are removed so the joined route does
					// not announce arrival at the split point.
					val bisHalfWay: List<RouteStep> = p2.steps.dropLastWhile { it.maneuver == "ARRIVE" }

					return Route(mergedPoints,
						bisHalfWay + p3.steps
							.map {
								val adjustedProgress = it.startIndex + offset
								RouteStep(it.instruction, it.maneuver, it.street,
										adjustedProgress,
										it.signRef, it.signToward,
										it.exitNumber, it.roundaboutExit, it.lanes)
							},
						p2.distance + p3.distance,
						p2.duration + p3.duration,
						p2.baseDuration + p3.baseDuration,
						(p2.roads + p3.roads).distinct(),
						RouteCodec.encodePolyline(mergedPoints),
						p3.distance, 3620)
				}
			}

			// Storing k lets the next distance stop the loop if it lands on the same point.
			previous = k
		}
		return null
	}
}
