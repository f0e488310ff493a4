/*
 * Fetches schools and kindergartens from Overpass servers and converts the JSON into SchoolPlace
 * records. buildQuery turns grid tiles into one Overpass union query, and fetchAll races that
 * query against every endpoint through postForm, keeping the first successful body.
 * parseOverpassElements turns that body into places. serializePlaces and parseCachedPlaces write
 * and read a compact JSON form of those places, and each reads back what the other writes.
 */
package unnamed

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object OverpassClient {
    /**
     * fetchAll sends one request per entry, and the list size is the number of failures that must
     * occur before an error is raised.
     */
    val endpoints = listOf(
        "https://overpass-api.de/api/interpreter",
        "https://overpass.private.coffee/api/interpreter",
        "https://overpass.kumi.systems/api/interpreter"
    )
    val cache = LinkedHashMap<Long, List<SchoolPlace>>()

    /**
     * Fragt alle Endpunkte parallel ab und liefert die erste erfolgreiche Antwort.
     * Nach spätestens 40 s wird abgebrochen; offene Anfragen werden danach beendet.
     */
    suspend fun fetchAll(query: String): String {
        val result = CompletableDeferred<String>()
        // Counts failed endpoints across coroutines. Only the failure that brings the count to
        // endpoints.size completes the result, so earlier errors are dropped.
        val failures = AtomicInteger(0)
        val scope = CoroutineScope(Dispatchers.IO)
        val jobs = endpoints.map { endpoint ->
            scope.launch {
                try {
                    // complete only takes effect the first time, so a later success from a slower
                    // endpoint is ignored.
                    result.complete(postForm(endpoint, query))
                } catch (e: Exception) {
                    // Erst wenn alle Endpunkte gescheitert sind, wird der Fehler weitergereicht
                    if (failures.incrementAndGet() == endpoints.size) {
                        result.completeExceptionally(e)
                    }
                }
            }
        }
        try {
            // After 40 s with no result, withTimeout throws a cancellation exception to the caller
            // instead of returning.
            return withTimeout(40000L) {
                result.await()
            }
        } finally {
            // Runs on success, failure and timeout, so the remaining request coroutines are
            // cancelled in every case.
            jobs.forEach { it.cancel() }
        }
    }

    /**
     * Parst die Overpass-JSON-Antwort und liefert eine Liste von [SchoolPlace].
     *
     * - Für Nodes werden `lat`/`lon` direkt verwendet.
     * - Für Ways wird `center` bevorzugt, alternativ der Mittelpunkt der `geometry`.
     *
     * Struktur der `elements`-Einträge (vereinfacht):
     * ```
     * {
     *   "type": "node" | "way",
     *   "id": 123,
     *   "lat": 49.49, "lon": 8.47,
     *   "center": {"lat": 49.48, "lon": 8.47},
     *   "geometry": [{"lat": 49.48, "lon": 8.47}, ...],
     *   "tags": {"amenity": "school" | "kindergarten", "name": "..."}
     * }
     * ```
     */
    @Throws(JSONException::class)
    fun parseOverpassElements(json: String): List<SchoolPlace> {
        val data = JSONObject(json)
        val array = data.optJSONArray("elements") ?: return emptyList()

        val out = ArrayList<SchoolPlace>()
        for (i in 0 until array.length()) {
            val obj = array.optJSONObject(i) ?: continue
            val tags = obj.optJSONObject("tags") ?: continue
            val amenity = tags.optString("amenity")
            val isKg = amenity == "kindergarten"
            // Drops any element whose amenity is not exactly school or kindergarten, including
            // elements with no amenity tag, since optString then returns an empty string.
            if (amenity != "school" && !isKg) continue

            val type = obj.optString("type")
            // Way ids get the prefix w and all other types get n, so a node and a way with the
            // same number stay distinct. If the element has no id, its array index is used
            // instead.
            val idStr = (if (type == "way") "w" else "n") + obj.optString("id", i.toString())

            // Bestimme Punkt: für way den center/Geometrie, für node die Koordinaten
            val lat: Double
            val lon: Double
            var polygon: List<GeoPoint>? = null
            if (type == "way") {
                val center = obj.optJSONObject("center")
                // Optional Geometrie übernehmen, falls vorhanden
                val geom = obj.optJSONArray("geometry")
                if (geom != null) {
                    val points = ArrayList<GeoPoint>()
                    for (g in 0 until geom.length()) {
                        val gp = geom.optJSONObject(g) ?: continue
                        val glat = gp.optDouble("lat")
                        val glon = gp.optDouble("lon")
                        // Vertices missing lat or lon are skipped; if none remain, polygon stays
                        // null.
                        if (!glat.isNaN() && !glon.isNaN()) {
                            points.add(GeoPoint(glat, glon))
                        }
                    }
                    polygon = if (points.isEmpty()) null else points
                }
                // The center is used only when its lat is a number. A center that has lat but no
                // lon makes getDouble throw a JSONException.
                if (center != null && !center.optDouble("lat").isNaN()) {
                    lat = center.getDouble("lat")
                    lon = center.getDouble("lon")
                } else if (polygon != null && polygon.isNotEmpty()) {
                    // Mittelpunkt der Geometrie als Fallback
                    val mid = polygon[polygon.size / 2]
                    lat = mid.lat
                    lon = mid.lon
                } else {
                    continue
                }
            } else {
                // Any type other than way, such as node, reads top-level coordinates, and the
                // element is skipped if either is missing.
                lat = obj.optDouble("lat")
                lon = obj.optDouble("lon")
                if (lat.isNaN() || lon.isNaN()) continue
            }

            val name = tags.optString("name").trim()
            out.add(SchoolPlace(idStr, isKg, GeoPoint(lat, lon), polygon, name))
        }
        return out
    }

    @Throws(IOException::class)
    fun postForm(urlString: String, body: String): String {
        val conn = URL(urlString).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 8000
            conn.readTimeout = 35000
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("User-Agent", "GarlaVia-Android")
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            conn.outputStream.use { os ->
                os.write(("data=" + URLEncoder.encode(body, "UTF-8")).toByteArray())
            }
            // A status other than 200 raises IllegalStateException rather than IOException.
            // fetchAll catches both as an endpoint failure.
            if (conn.responseCode != 200) {
                throw IllegalStateException("HTTP " + conn.responseCode)
            }
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }

    fun buildQuery(tiles: List<GridCell>): String {
        val sb = StringBuilder(); sb.append("[out:json][timeout:30];(")
        for (t in tiles) {
            // Each tile is a 0.05 degree square whose south-west corner is index times 0.05. For
            // example, latIndex 989 and lonIndex 169 give a latitude range of 49.45 to 49.50 and a
            // longitude range of 8.45 to 8.50.
            val s = 0.05; val swLat = t.latIndex * s; val swLon = t.lonIndex * s; val neLat = (t.latIndex + 1) * s; val neLon = (t.lonIndex + 1) * s
            // Locale.US keeps the decimal point a dot whatever the device locale is, as the
            // Overpass bbox syntax needs.
            val bbox = String.format(Locale.US, "(%.5f,%.5f,%.5f,%.5f)", swLat, swLon, neLat, neLon)
            sb.append("node[\"amenity\"~\"^(school|kindergarten)$\"]").append(bbox).append(';')
            sb.append("way[\"amenity\"~\"^(school|kindergarten)$\"]").append(bbox).append(';')
        }
        // The geom output supplies the geometry arrays that parseOverpassElements reads for ways.
        sb.append(");out tags geom qt;")
        return sb.toString()
    }

    /** Liest eine mit [serializePlaces] erzeugte Liste wieder ein. */
    @Throws(JSONException::class)
    fun parseCachedPlaces(json: String): ArrayList<SchoolPlace> {
        val array = JSONArray(json)
        val out = ArrayList<SchoolPlace>()
        for (i in 0 until array.length()) {
            val obj = array.optJSONObject(i) ?: continue
            // "way" enthält die Geometrie als flache Folge lat, lon, lat, lon, ...
            val wayArray = obj.optJSONArray("way")
            val way = if (wayArray != null) {
                (0 until wayArray.length() / 2).map { p ->
                    GeoPoint(wayArray.getDouble(p * 2), wayArray.getDouble(p * 2 + 1))
                }
            } else {
                null
            }
            val id = obj.optString("id")
            // kg is false when the key is missing. A missing lat or lon makes getDouble throw a
            // JSONException.
            val kg = obj.optBoolean("kg")
            val position = GeoPoint(obj.getDouble("lat"), obj.getDouble("lon"))
            val name = obj.optString("name")
            out.add(SchoolPlace(id, kg, position, way, name))
        }
        return out
    }

    /** Schreibt die Orte als kompaktes JSON-Array. */
    @Throws(JSONException::class)
    fun serializePlaces(places: ArrayList<SchoolPlace>): String {
        val array = JSONArray()
        for (place in places) {
            val obj = JSONObject()
                .put("id", place.id)
                .put("kg", place.isKindergarten)
                .put("lat", place.position.lat)
                .put("lon", place.position.lon)
                .put("name", place.name)
            val way = place.geometry
            if (way != null) {
                val points = JSONArray()
                for (p in way) {
                    // Flattens each point into lat followed by lon, which is the pair order
                    // parseCachedPlaces expects under the key way.
                    points.put(p.lat).put(p.lon)
                }
                obj.put("way", points)
            }
            array.put(obj)
        }
        return array.toString()
    }
}
