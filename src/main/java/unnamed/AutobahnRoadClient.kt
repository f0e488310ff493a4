package unnamed

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

class AutobahnRoadClient {
    val cache = LinkedHashMap<String, Pair<Long, List<RoadEntry>>>()

    /** Loads one service ("roadworks", "closure", ...) of one autobahn and turns its items into entries. */
    fun fetchEntries(road: String, service: String): ArrayList<RoadEntry> {
        val url = "https://verkehr.autobahn.de/o/autobahn/$road/services/$service"
        val connection = URL(url).openConnection() as HttpURLConnection
        val raw = try {
            connection.connectTimeout = 10000
            connection.readTimeout = 20000
            connection.setRequestProperty("User-Agent", "GarlaVia/0.3 (Android)")
            connection.setRequestProperty("Accept", "application/json")
            // Non-2xx statuses throw before the body is read; the finally block still disconnects.
            if (connection.responseCode !in 200..299) {
                throw ConfigException("Autobahn-API: ${connection.responseCode}")
            }
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
        // A response without an array under the service name yields an empty list, not an error.
        val items = JSONObject(raw).optJSONArray(service) ?: JSONArray()
        val out = ArrayList<RoadEntry>()
        for (i in 0 until items.length()) {
            val it = items.getJSONObject(i)
            // Planned items are skipped; the flag arrives either as a boolean or as the string
            // "true".
            if (it.optBoolean("future", false) || it.optString("future") == "true") continue
            val pts = ArrayList<GeoPoint>()
            // Coordinates are [longitude, latitude] pairs as in GeoJSON, so they are swapped here.
            it.optJSONObject("geometry")?.optJSONArray("coordinates")?.let { cs ->
                for (j in 0 until cs.length()) cs.optJSONArray(j)?.let { c ->
                    pts.add(GeoPoint(c.getDouble(1), c.getDouble(0)))
                }
            }
            // Otherwise the string lat/long pair is used; items with neither are skipped, so pts
            // is never empty below.
            if (pts.isEmpty()) {
                val c = it.optJSONObject("coordinate") ?: continue
                val la = c.optString("lat").toDoubleOrNull() ?: continue
                val lo = c.optString("long").toDoubleOrNull() ?: continue
                pts.add(GeoPoint(la, lo))
            }
            val ds = it.optJSONArray("description")?.let { a ->
                List(a.length()) { j -> a.optString(j) }.filter { s -> s.isNotBlank() }
            }.orEmpty()
            val descText = ds.joinToString(" ")
            val disp = it.optString("abnormalTrafficType")
            val closed = service == "closure" || it.optString("display_type") == "CLOSURE"
            val blocked = it.optString("isBlocked").equals("true", ignoreCase = true) ||
                (closed && descText.contains("Vollsperrung", true))
            // Category and severity level of the entry
            val (kindName, level) = when {
                // First match wins: roadworks never reach the text checks, and an "Unfall" text is
                // ACCIDENT level 2 even for stationary traffic.
                service == "roadworks" -> if (blocked) ("ROAD_CLOSURE" to 4) else ("ROAD_WORK" to 1)
                closed -> "ROAD_CLOSURE" to 4
                descText.contains("Unfall", true) -> "ACCIDENT" to 2
                disp == "QUEUING_TRAFFIC" || disp == "STATIONARY_TRAFFIC" ||
                    descText.contains("Stillstand", true) -> "JAM" to 3
                disp == "SLOW_TRAFFIC" || descText.contains("stockend", true) -> "JAM" to 2
                disp == "HEAVY_TRAFFIC" -> "JAM" to 1
                descText.contains("Baustelle", true) -> "ROAD_WORK" to 1
                else -> "HAZARD" to 1
            }
            // Delay: the API's own value, else "Reisezeitverlust: N" from the
            // description, else 3 per level for jams
            val delay = it.optString("delayTimeValue").toIntOrNull()
                ?: Regex("""Reisezeitverlust:\s*(\d+)""").find(descText)
                    ?.groupValues?.get(1)?.toIntOrNull()
                ?: if (kindName == "JAM") level * 3 else 0
            // Average speed: the API's own value, else taken from the description
            val speed = it.optString("averageSpeed").toIntOrNull()
                ?: Regex("""Durchschnittsgeschwindigkeit:\s*(\d+)""").find(descText)
                    ?.groupValues?.get(1)?.toIntOrNull()
            // Description lines about width, height, lanes or weight, and a
            // plausible width limit in metres
            val annotations = ds.filter { KEYWORD_PATTERN.containsMatchIn(it) }
                .map { it.removePrefix("- ").trim() }
            // "Breite: 3,25 m" gives 3.25; a value outside 1.5 to 4.5 gives null.
            val widthLimitM = WIDTH_PATTERN.find(descText)
                ?.groupValues?.get(1)?.replace(',', '.')?.toDoubleOrNull()
                ?.takeIf { w -> w in 1.5..4.5 }
            val text = if (service == "roadworks") {
                // annotation lines first, then the rest without the start date, at most six lines
                val info = ds.filter { s ->
                    !s.startsWith("Beginn") && !KEYWORD_PATTERN.containsMatchIn(s)
                }
                (annotations + info).map { it.removePrefix("- ").trim() }
                    .filter { it.isNotBlank() }.distinct().take(6).joinToString("\n")
            } else {
                // Keeps only bulleted lines and lines starting with the road name, then the
                // annotations, without duplicates.
                ds.filter { it.startsWith("- ") || it.startsWith("$road:") }
                    .map { it.removePrefix("- ") }.let { it + annotations }
                    .distinct().joinToString("\n")
            }
            // A missing identifier falls back to road plus first point, which the checks above
            // guarantee exists.
            out.add(
                RoadEntry(
                    it.optString("identifier").ifBlank { "$road-${pts.first()}" }, road,
                    it.optString("title").trim(), text, pts, delay, speed, kindName, level, blocked,
                    widthLimitM,
                )
            )
        }
        return out
    }

    /** Index range of [route] covered by [e], or null when it doesn't touch the route. */
    fun findSlowSection(route: RoutePath, e: RoadEntry): Pair<Int, Int>? {
        if (route.route.points.size < 2 || e.points.isEmpty()) return null
        // thin the entry to about 40 points and keep those within 120 m of the route
        val step = maxOf(1, e.points.size / 40)
        val cand = ArrayList<GeoPoint>()
        // 100 points give step 2: indices 0, 2, ..., 98 plus the last, so 51 candidates.
        e.points.forEachIndexed { i, p -> if (i % step == 0 || i == e.points.size - 1) cand.add(p) }
        val spans = cand.map { route.project(it) }.filter { it.offset < 120 }
        if (spans.isEmpty()) return null
        val (start, end) = if (spans.size >= 2) {
            val first = spans.first(); val last = spans.last()
            // A last point projecting more than 30 before the first means the entry runs against
            // the route and is ignored.
            if (last.distance < first.distance - 30) return null
            minOf(first.index, last.index) to (maxOf(first.index, last.index) + 1)
        } else {
            // single point within 60 m: the next 300 m of the route
            val m = spans[0]
            if (m.offset > 60) return null
            m.index to route.indexForDistance(m.distance + 300)
        }
        // End is at least start + 1 and never past the last route index; with enough points, start
        // 10 and end 10 become 10 to 11.
        return start to kotlin.math.min(maxOf(end, start + 1), route.route.points.size - 1)
    }

    /** True when a jam report, or a learned or estimated closure/roadworks
     *  report, points more than 90° away from the route's direction at [index]. */
    fun isCongested(e: TrafficReport, route: List<GeoPoint>, index: Int): Boolean {
        val heading = e.heading
        val type = e.type
        // && binds tighter than ||, so the learned/estimated condition applies only to sperrung
        // and baustelle; a negative heading skips the check.
        if (heading >= 0 && route.size >= 2 && (type == "stau" ||
                (type == "sperrung" || type == "baustelle") && (e.source == "learned" || e.isEstimated()))
        ) {
            if (GeoMath.angleDiff(bearingAt(route, index), heading) > 90.0) {
                return true
            }
        }
        return false
    }

    companion object {
        val KEYWORD_PATTERN = Regex("(?i)breite|h\u00f6he|hoehe|fahrstreifen|gewicht|tonnen|lkw")
        val WIDTH_PATTERN =
            Regex("(?i)breite[^0-9\\n]{0,30}?(\\d+(?:[.,]\\d+)?)\\s*m(?:eter)?(?![a-z\u00e4])")

        /** Route bearing at [index], measured to the first later point at least 2 m away. */
        fun bearingAt(route: List<GeoPoint>, index: Int): Double {
            // Needs at least two points, else coerceIn throws; the clamp keeps start + 1 a valid
            // index.
            val start = index.coerceIn(0, route.size - 2)
            var end = start + 1
            while (end < route.size - 1) {
                if (!(GeoMath.distanceMeters(route[start], route[end]) < 2.0)) {
                    break
                }
                end++
            }
            return GeoUtils.bearing(route[start], route[end])
        }
    }
}
