/*
 * Plans road routes for a vehicle profile by posting JSON requests to a routing server and turning
 * its replies into Route objects. fetchRoutes builds the request from the profile, route
 * preference, optional via point, start heading and avoided points, sends it through postJson and
 * decodes the main trip and any alternates with parseRoute. planRoute builds on fetchRoutes: it
 * requests a direct route, measures the distance left to the goal at each point, picks an
 * intermediate point on that line, and joins two separately requested sections into one route.
 * postJson turns non-2xx replies into ConfigException or NoRouteException, and callers catch these
 * to skip a candidate or give up.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** LKW-taugliches Routing via Valhalla (OpenStreetMap.de Instanz) */
class RoutingClient {
    val baseUrl = "https://valhalla1.openstreetmap.de"

    /**
     * Sucht auf der Direktroute einen Zwischenpunkt, der 300 m bis 10 km (höchstens maxDistance)
     * Strecke vor dem Ziel liegt, plant Start → Zwischenpunkt und Zwischenpunkt → Ziel getrennt
     * und fügt beide Abschnitte zusammen. Ohne passenden Zwischenpunkt ist das Ergebnis null.
     */
    fun planRoute(
        start: GeoPoint,
        end: GeoPoint,
        profile: VehicleProfile,
        heading: Double?,
        avoidPoints: List<RouteOverlay>,
        maxDistance: Double,
        umfahren: Boolean,
    ): Route? {
        // Direktroute als Grundlage für die Wahl des Zwischenpunkts
        val direct = try { fetchRoutes(start, end, profile, 0, "", heading = heading,
            avoidPoints = avoidPoints, ignoreRestrictions = !umfahren, ignoreAccess = umfahren).firstOrNull() }
        catch (e: ConfigException) { null } ?: return null
        // A line with fewer than two points has no segment to measure, so no intermediate point
        // can be chosen.
        if (direct.points.size < 2) return null

        // Strecken-Distanz vom Ziel an je Punkt (rückwärts aufbauen)
        val fromEnd = DoubleArray(direct.points.size)
        // Fills fromEnd from the back with the haversine distance (Earth radius 6371 km), so
        // fromEnd[i] is the track length from point i to the goal and the last entry stays 0.
        // Example: two points 0.01° of latitude apart add about 1112 m.
        for (i in direct.points.size - 2 downTo 0) {
            val p1 = direct.points[i]; val p2 = direct.points[i + 1]
            val dLat = Math.toRadians(p2.lat - p1.lat)
            val dLon = Math.toRadians(p2.lon - p1.lon)
            val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(p1.lat)) * cos(Math.toRadians(p2.lat)) * sin(dLon / 2) * sin(dLon / 2)
            fromEnd[i] = fromEnd[i + 1] + 2 * 6371000.0 * asin(sqrt(a))
        }

        var lastIdx = -1
        // Candidates are tried from nearest to farthest from the goal, and distances above
        // maxDistance are dropped. If maxDistance is below 300, the loop never runs and the result
        // is null.
        for (meters in listOf(300.0, 1000.0, 2000.0, 2500.0, 5000.0, 10000.0).filter { it <= maxDistance }) {
            // Letzter Punkt, der noch mindestens n Meter Strecke vor dem Ziel liegt
            val idx = fromEnd.indexOfLast { it >= meters }
            // A larger distance can only give the same or an earlier index, so the search stops
            // once the index reaches the start or stops moving.
            if (idx <= 0 || idx == lastIdx) return null
            lastIdx = idx
            val via = direct.points[idx]
            // Start → Zwischenpunkt, danach Zwischenpunkt → Ziel
            val first = try { fetchRoutes(start, via, profile, 0, "", heading = heading,
                avoidPoints = avoidPoints).firstOrNull() } catch (e: NoRouteException) { null }
                ?: continue
            // The first section is requested without the restriction flags and only
            // NoRouteException is caught there. The second section carries the flags and only
            // ConfigException is caught; any other exception leaves planRoute.
            val second = try { fetchRoutes(via, end, profile, 0, "",
                ignoreRestrictions = !umfahren, ignoreAccess = umfahren).firstOrNull() }
                catch (e: ConfigException) { null } ?: continue
            // Zusammenfügen: Linien lückenlos, Ankunft des ersten Abschnitts weglassen, Offsets anpassen
            val offset = first.points.size - 1
            // The second section starts at the via point, which is already the last point of the
            // first section, so its first point is dropped to avoid a duplicate.
            val points = first.points + second.points.drop(1)
            // Keeps the first section's steps up to the last one that is not ARRIVE. If every step
            // is ARRIVE, none of them are kept.
            val lastValid = first.steps.indexOfLast { it.maneuver != "ARRIVE" }
            val steps = (if (lastValid < 0) emptyList() else first.steps.take(lastValid + 1)) +
                second.steps.map {
                    // Step indices of the second section are shifted by offset. Example: the first
                    // section has 50 points, so offset is 49, and a second-section step at index 0
                    // lands on index 49, the via point.
                    RouteStep(it.instruction, it.maneuver, it.street, it.startIndex + offset, it.signRef, it.signToward, it.exitNumber, it.roundaboutExit, it.lanes)
                }
            return Route(
                points, steps,
                first.distance + second.distance,
                first.duration + second.duration,
                first.baseDuration + second.baseDuration,
                (first.roads + second.roads).distinct(),
                RouteCodec.encodePolyline(points), second.distance, 3620
            )
        }
        return null
    }

    /** Routen samt Alternativen: costing nach Fahrzeugtyp + costing_options mit Fahrzeugmaßen */
    fun fetchRoutes(start: GeoPoint, end: GeoPoint, profile: VehicleProfile, alternatives: Int,
                    preference: String, via: GeoPoint? = null, viaType: String = "through",
                    heading: Double? = null, avoidPoints: List<RouteOverlay> = emptyList(),
                    ignoreRestrictions: Boolean = false, ignoreAccess: Boolean = false): List<Route> {
        // Only "truck", "auto" and "bus" get vehicle dimensions. Length, weight, axle load and
        // hazmat are added for "truck" alone, and any other type gets none of these.
        val truckType = profile.toTruckType()
        val costingOptions = JSONObject()
        when (truckType) {
            "truck", "auto" -> costingOptions.put("height", profile.height)
                .put("width", profile.width)
            "bus" -> costingOptions.put("height", profile.height).put("width", profile.width)
        }
        if (truckType == "truck") {
            costingOptions.put("length", profile.length)
                .put("weight", profile.weight)
                .put("axle_load", profile.axleLoad)
                .put("hazmat", profile.hazmat)
        }
        // ignoreRestrictions also sets ignore_access, so ignoreAccess is only looked at when
        // ignoreRestrictions is false.
        if (ignoreRestrictions) costingOptions.put("ignore_restrictions", true).put("ignore_access", true)
        else if (ignoreAccess) costingOptions.put("ignore_access", true)
        if (profile.avoidTolls) costingOptions.put("use_tolls", 0.0)
        if (profile.avoidFerries) costingOptions.put("use_ferry", 0.0)
        // The preference is applied after the profile flags. "mautfrei" therefore forces use_tolls
        // to 0 even when the profile allows tolls, and unknown preferences add nothing.
        when (preference) {
            "mautfrei" -> costingOptions.put("use_tolls", 0.0)
            "kuerzeste" -> costingOptions.put("shortest", true)
            "landstrasse" -> costingOptions.put("use_highways", 0.05)
        }
        val startJson = JSONObject().put("lat", start.lat).put("lon", start.lon)
        // Fahrtrichtung am Start mitgeben (Toleranz 60°)
        if (heading != null && !heading.isNaN()) {
            // Brings the heading into 0–360 for any sign. Example: -30 gives (-30 + 360) % 360 =
            // 330, and 370 gives 10. The "break" type is set only when a usable heading exists.
            startJson.put("heading", ((heading % 360) + 360) % 360).put("heading_tolerance", 60).put("type", "break")
        }
        val locations = JSONArray().put(startJson)
        // The via point sits between start and end and uses viaType, which defaults to "through".
        if (via != null) locations.put(JSONObject().put("lat", via.lat).put("lon", via.lon).put("type", viaType))
        locations.put(JSONObject().put("lat", end.lat).put("lon", end.lon))
        // Alternates are disabled when a via point is given. Otherwise the requested count is
        // clamped to 0–2.
        val reqObj = JSONObject()
            .put("locations", locations)
            .put("costing", truckType)
            .put("costing_options", JSONObject().put(truckType, costingOptions))
            .put("directions_options", JSONObject().put("language", LanguageManager.findCurrentLanguage().languageCode).put("units", "kilometers"))
            .put("alternates", if (via != null) 0 else alternatives.coerceIn(0, 2))
            .put("turn_lanes", true)
        // Zu meidende Punkte samt Fahrtrichtung als Sperrbereiche mitgeben
        if (avoidPoints.isNotEmpty()) {
            val excluded = JSONArray()
            avoidPoints.forEach {
                // Each avoided point is sent with its heading normalized the same way as the start
                // heading, a 35° tolerance and a radius of 0.
                excluded.put(JSONObject().put("lat", it.point.lat).put("lon", it.point.lon)
                    .put("heading", ((it.heading % 360) + 360) % 360).put("heading_tolerance", 35)
                    .put("radius", 0))
            }
            reqObj.put("exclude_locations", excluded)
        }

        val json = JSONObject(postJson("$baseUrl/route", reqObj.toString()))
        // A reply without "trip" makes getJSONObject throw. The main trip is passed through
        // Route.copy together with preference, while alternates are added as parseRoute returns
        // them.
        val routes = mutableListOf(Route.copy(parseRoute(json.getJSONObject("trip")), null, 0.0, 0.0, 0.0, null, preference, null, 2676))
        val alts = json.optJSONArray("alternates") ?: JSONArray()
        for (i in 0 until alts.length()) {
            // Alternate entries without a "trip" object are skipped silently.
            alts.getJSONObject(i).optJSONObject("trip")?.let { routes.add(parseRoute(it)) }
        }
        return routes
    }

    companion object {
        /**
         * Matches "A" followed by optional whitespace and one to three digits as a whole word, for
         * example "A 7" or "A99".
         */
        val ROAD_REF_PATTERN = Regex("""\bA\s?(\d{1,3})\b""")

        private fun parseRoute(trip: JSONObject): Route {
            val points = mutableListOf<GeoPoint>()
            val steps = mutableListOf<RouteStep>()
            val roads = mutableSetOf<String>()
            val legs = trip.optJSONArray("legs") ?: JSONArray()
            // Server-Shape nur bei genau einem Leg übernehmen
            var shape = if (legs.length() == 1) legs.getJSONObject(0).optString("shape") else ""
            for (l in 0 until legs.length()) {
                val leg = legs.getJSONObject(l)
                val isLastLeg = l == legs.length() - 1
                // A leg's begin_shape_index counts from its own first point, which equals the
                // previous leg's last point. Example: after a first leg of 30 points, the second
                // leg's indices are shifted by 29.
                val baseIndex = if (points.isEmpty()) 0 else points.size - 1
                val legShape = leg.optString("shape")
                val legPoints = mutableListOf<GeoPoint>()
                val cursor = ShapeCursor()
                var lat = 0L; var lon = 0L
                // Each point is a latitude delta followed by a longitude delta, summed and divided
                // by 1e6. Decoding stops at the first delta readDelta cannot supply, so a cut-off
                // string yields the points read so far.
                while (cursor.position < legShape.length) {
                    val latDelta = RouteCodec.readDelta(cursor, legShape) ?: break
                    val lonDelta = RouteCodec.readDelta(cursor, legShape) ?: break
                    lat += latDelta; lon += lonDelta
                    legPoints.add(GeoPoint(lat / 1e6, lon / 1e6))
                }
                // Folge-Segmente starten mit dem Endpunkt des Vorgänger-Legs
                if (points.isEmpty()) points.addAll(legPoints) else points.addAll(legPoints.drop(1))
                val maneuvers = leg.optJSONArray("maneuvers") ?: JSONArray()
                for (i in 0 until maneuvers.length()) {
                    val m = maneuvers.getJSONObject(i)
                    val streetNames = mutableListOf<String>()
                    listOf("street_names", "begin_street_names").forEach { key ->
                        m.optJSONArray(key)?.let { a -> for (x in 0 until a.length()) streetNames.add(a.optString(x)) }
                    }
                    (streetNames + m.optString("instruction")).forEach {
                        roads.addAll(RouteCodec.extractRoadRefs(it))
                    }
                    val rawType = m.optInt("type")
                    var maneuver = when (rawType) {
                        1, 2, 3 -> "DEPART"
                        4, 5, 6 -> "ARRIVE"
                        9 -> "BEAR_RIGHT"
                        10 -> "TURN_RIGHT"
                        11 -> "SHARP_RIGHT"
                        12, 13 -> "MAKE_UTURN"
                        14 -> "SHARP_LEFT"
                        15 -> "TURN_LEFT"
                        16 -> "BEAR_LEFT"
                        18, 23, 37 -> "KEEP_RIGHT"
                        19, 24, 38 -> "KEEP_LEFT"
                        20 -> "EXIT_RIGHT"
                        21 -> "EXIT_LEFT"
                        26, 27 -> "ROUNDABOUT"
                        28, 29 -> "FERRY"
                        // Alle übrigen Typen
                        else -> "STRAIGHT"
                    }
                    // Drops everything from the last '.' onward, which removes a trailing period.
                    // Text without a '.' is kept whole.
                    var instruction = m.optString("instruction").substringBeforeLast('.')
                    // Unterwegs-Ankunft ist kein Ende: klar als Zwischenstopp ausweisen
                    if (!isLastLeg && maneuver == "ARRIVE") {
                        maneuver = "WAYPOINT"
                        instruction = Strings.get("Zum Zwischenstopp fahren")
                    }
                    steps.add(RouteStep(
                        instruction,
                        maneuver,
                        streetNames.firstOrNull() ?: "",
                        m.optInt("begin_shape_index") + baseIndex,
                        // Wegweiser-Angaben
                        RouteCodec.elementsOf("exit_branch_elements", m),
                        RouteCodec.elementsOf("exit_toward_elements", m)
                            .ifBlank { RouteCodec.elementsOf("exit_name_elements", m) },
                        RouteCodec.elementsOf("exit_number_elements", m),
                        m.optInt("roundabout_exit_count", 0),
                        m.optJSONArray("lanes")?.let { a ->
                            val list = mutableListOf<Lane>()
                            for (x in 0 until a.length()) a.optJSONObject(x)?.let {
                                list.add(Lane(it.optInt("directions", 0), it.optInt("valid", 0), it.optInt("active", 0)))
                            }
                            // Lane data is kept only when it has at least two lanes and at least
                            // one lane is marked valid or active. Otherwise the step gets no
                            // lanes.
                            list.takeIf { it.size >= 2 && (it.any { l -> l.valid != 0 || l.active != 0 }) } ?: emptyList()
                        } ?: emptyList<Lane>()
                    ))
                }
            }
            val summary = trip.optJSONObject("summary")
            val duration = summary?.optDouble("time", 0.0) ?: 0.0
            // The request asks for kilometers, so length is multiplied by 1000 to get meters. A
            // missing summary gives zero distance and zero duration.
            val distance = (summary?.optDouble("length", 0.0) ?: 0.0) * 1000.0
            val roadList = roads.toList()
            if (legs.length() != 1) {
                // Bei mehreren Legs die Linie aus den zusammengefügten Punkten kodieren
                shape = if (points.size > 1) RouteCodec.encodePolyline(points) else ""
            }
            // The same duration is passed for both duration fields.
            return Route(points, steps, distance, duration, duration, roadList, shape, 0.0, 3620)
        }

        fun postJson(url: String, json: String): String {
            val conn = URL(url).openConnection() as HttpURLConnection
            try {
                conn.apply {
                    // Uses a 15 s connect timeout and a 45 s read timeout, and the request body is
                    // written as UTF-8.
                    connectTimeout = 15000; readTimeout = 45000; requestMethod = "POST"; doOutput = true
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    setRequestProperty("User-Agent", "GarlaVia/0.3 (Android)")
                    setRequestProperty("X-Client-Id", "garlavia-android")
                    outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
                }
                val code = conn.responseCode
                // Error bodies come from errorStream, which can be null. An empty body then parses
                // to no message and falls through to the generic error.
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                val body = stream?.bufferedReader()?.readText() ?: ""
                if (code !in 200..299) {
                    val msg = try { JSONObject(body).optString("error") } catch (e: Exception) { "" }
                    // The checks run in order. A 429 status wins first. A "No path" or "No route"
                    // message then gives NoRouteException, which is the only case planRoute treats
                    // as an unreachable first section. Any other 400 with a message reports that
                    // message, and everything else reports the status code.
                    throw when {
                        code == 429 -> ConfigException(Strings.get("Routing-Server ausgelastet – bitte in einer Minute erneut versuchen"))
                        msg.contains("No path", ignoreCase = true) || msg.contains("No route", ignoreCase = true) ->
                            NoRouteException(Strings.get("Keine LKW-taugliche Route gefunden (Maße/Gewicht prüfen)"))
                        code == 400 && msg.isNotBlank() -> ConfigException(Strings.get("Routing: {0}", msg))
                        else -> ConfigException(Strings.get("Routing-Fehler {0}", code))
                    }
                }
                return body
            } finally {
                // Disconnects after both normal returns and thrown errors.
                conn.disconnect()
            }
        }
    }

}
