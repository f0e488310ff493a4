/*
 * Finds truck parking from the Overpass API. load turns the route ahead into sample points, or
 * falls back to the current position, and builds one query. It tries two mirrors in turn through
 * postForm. It then drops closed entries, sorts the rest by distance from the position and merges
 * entries that lie close together.
 */
package unnamed

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import unnamed.GeoMath.distanceMeters as haversineMeters

/** Truck parking around a position or along the route ahead, from the Overpass mirrors. */
object ParkingSearch {
    fun load(argA: Any?, argB: Any?): List<ParkingSpot> = run {
        val routePoints = argA as List<GeoPoint>
        val position = argB as GeoPoint
        val waypoints = mutableListOf<GeoPoint>()
        // sinceLast starts at 3000, so the first route point is always sampled. After that a point
        // is taken once 3 km have piled up. With points 1 km apart, indices 0, 3, 6 … are taken
        // until more than 200 km have been summed.
        var sinceLast = 3000.0
        var total = 0.0
        if (routePoints.size >= 2) for (i in routePoints.indices) {
            if (i > 0) {
                val step = haversineMeters(routePoints[i - 1], routePoints[i])
                total += step
                sinceLast += step
            }
            if (total > 200_000.0) break  // Routenteil >200 km voraus ignorieren
            if (sinceLast >= 3000.0) { waypoints.add(routePoints[i]); sinceLast = 0.0 }
        }
        // Fewer than two samples, as on a route under 3 km, use a 25 km circle around the
        // position. Otherwise a 1.2 km corridor is searched around every sample.
        val areas = if (waypoints.size >= 2)
            "around:1200," + waypoints.joinToString(",") { "${it.lat},${it.lon}" }
        else String.format(java.util.Locale.US, "around:25000,%.5f,%.5f", position.lat, position.lon)
        val query = """
    [out:json][timeout:40];
    (
      nwr["amenity"="parking"]["hgv"~"^(yes|designated)${'$'}"]($areas);
      nwr["amenity"="parking"]["parking"~"^(truck|truck_stop)${'$'}"]($areas);
      nwr["amenity"="truck_stop"]($areas);
      nwr["highway"="services"]($areas);
      nwr["highway"="rest_area"]($areas);
    );
    out center tags 300;
""".trimIndent()
        var result: org.json.JSONObject? = null
        var last: Exception? = null
        // The mirrors are tried in order. The first answer that parses as JSON ends the loop. A
        // network error, a non-2xx status or a body that is not JSON moves on to the next mirror.
        for (ep in "https://overpass-api.de/api/interpreter|https://overpass.kumi.systems/api/interpreter".split("|")) {
                try {
                    val qEnc = java.net.URLEncoder.encode(query, "UTF-8")
                    val firstTry = org.json.JSONObject(postForm(ep, "data=$qEnc"))
                    result = firstTry
                    break
                } catch (e: Exception) { last = e }
        }
        if (result == null) throw last ?: ConfigException(Strings.get("Parkplatzsuche fehlgeschlagen"), 0)
        // The answer may lack an elements array even after a mirror succeeded. The exception from
        // an earlier mirror, if there was one, is thrown then.
        val elements = result!!.optJSONArray("elements")
            ?: throw last ?: ConfigException(Strings.get("Parkplatzsuche fehlgeschlagen"), 0)
        val raw = (0 until elements.length()).mapNotNull { i ->
            val el = elements.getJSONObject(i)
            val tags = el.optJSONObject("tags") ?: JSONObject()
            // Nodes carry lat/lon directly, while ways and relations get a centre from "out
            // center". A missing value reads as NaN and is dropped below.
            val lat = if (el.has("lat")) el.optDouble("lat") else el.optJSONObject("center")?.optDouble("lat") ?: return@mapNotNull null
            val lon = if (el.has("lon")) el.optDouble("lon") else el.optJSONObject("center")?.optDouble("lon") ?: return@mapNotNull null
            if (lat.isNaN() || lon.isNaN()) return@mapNotNull null
            if (tags.optString("access") in setOf("private", "no")) return@mapNotNull null
            if (tags.optString("hgv") == "no") return@mapNotNull null
            val kind = when {
                tags.optString("amenity") == "truck_stop" || tags.optString("parking") == "truck_stop" -> ParkingType.TRUCK_STOP
                tags.optString("highway") == "services" -> ParkingType.SERVICES
                tags.optString("highway") == "rest_area" -> ParkingType.REST_AREA
                else -> ParkingType.TRUCK_PARKING
            }
            // capacity:hgv wins. The general capacity counts only for plain truck parking, so
            // other kinds without capacity:hgv stay null.
            val hgvSpaces = tags.optString("capacity:hgv").toIntOrNull()
                ?: if (kind == ParkingType.TRUCK_PARKING) tags.optString("capacity").toIntOrNull() else null
            ParkingSpot(
                GeoPoint(lat, lon), tags.optString("name").ifBlank { tags.optString("operator") },
                kind, hgvSpaces,
                tags.optString("toilets") == "yes" || tags.optString("amenity") == "toilets",
                tags.optString("shower") == "yes",
                tags.optString("restaurant") == "yes" || tags.optString("fast_food") == "yes" || kind == ParkingType.SERVICES,
                tags.optString("fee").let { when (it) { "yes" -> true; "no" -> false; else -> null } },
                0.0, null)
        }.sortedBy { haversineMeters(position, it.position) }
        // Einträge im Umkreis von 350 m zusammenführen; fehlende LKW-Kapazität vom Nachbarn übernehmen.
        val merged = mutableListOf<ParkingSpot>()
        // raw is sorted nearest first, so the nearer entry of each 350 m cluster is kept. A later
        // entry only fills in its truck capacity when the kept one lacks it. Its other data is
        // discarded.
        raw.forEach { s ->
            val hit = merged.firstOrNull { haversineMeters(it.position, s.position) < 350.0 }
            if (hit == null) merged.add(s)
            else if (hit.hgvSpaces == null && s.hgvSpaces != null) {
                val i = merged.indexOf(hit)
                merged[i] = ParkingSpot(hit.position, hit.name, hit.kind, s.hgvSpaces, hit.hasToilets, hit.hasShower, hit.hasFood, hit.foodOpen, hit.distanceAhead, hit.etaSeconds)
            }
        }
        merged
    }

    /**
     * POSTs an already form-encoded body and returns the whole response body as text. Throws
     * IOException on network failure and ConfigException on a non-2xx status.
     */
    @JvmStatic
    @Throws(IOException::class, ConfigException::class)
    fun postForm(url: String, body: String): String {
        val conn = (URL(url).openConnection() as HttpURLConnection)
        try {
            conn.connectTimeout = 15000
            // The read timeout is longer than the 40 s timeout set in the query.
            conn.readTimeout = 50000
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty(
                "Content-Type",
                "application/x-www-form-urlencoded; charset=utf-8"
            )
            conn.setRequestProperty("User-Agent", "Fahrtlotse/1.0 (Android; LKW-Parkplatzsuche)")
            conn.getOutputStream()
                .use { os -> os.write(body.toByteArray(Charsets.UTF_8)) }
            if (conn.getResponseCode() !in 200..299) {
                throw ConfigException("HTTP " + conn.getResponseCode())
            }
            return BufferedReader(
                InputStreamReader(conn.getInputStream(), Charsets.UTF_8),
                8192
            ).use { it.readText() }
        } finally {
            // Runs on every path, including the ConfigException and read failures, so the
            // connection is always released.
            conn.disconnect()
        }
    }
}
