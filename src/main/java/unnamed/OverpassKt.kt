/*
 * Fetches road-construction sites from the OpenStreetMap Overpass API and converts them to and
 * from JSON. buildQuery turns grid cells into one union query. fetchAllServers posts that query to
 * every server in parallel through postForm and keeps the first body that arrives, and
 * parseConstructionSites turns that body into OsmElement values. serializeSites and
 * parseStoredSites form a round trip for storing those elements, and tileKey packs a point's small
 * grid tile into one Long.
 */
@file:JvmName("OverpassKt")

package unnamed

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.floor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Overpass-Server, die parallel gefragt werden; die erste Antwort gewinnt.
val servers = listOf(
    "https://overpass-api.de/api/interpreter",
    "https://overpass.private.coffee/api/interpreter",
    "https://overpass.kumi.systems/api/interpreter")

// Kantenlänge der Abfragezellen in Grad.
private const val OsmConstants = 0.05
val cache = LinkedHashMap<Long, List<OsmElement>>()

/**
 * Liest eine zuvor mit [serializeSites] gespeicherte Liste wieder ein.
 */
@Throws(JSONException::class)
fun parseStoredSites(json: String): ArrayList<OsmElement> {
    // A missing lat or lon makes getDouble throw JSONException, which aborts the whole parse;
    // entries that are not objects are skipped.
    val array = JSONArray(json)
    return (0 until array.length()).mapNotNullTo(ArrayList()) { i ->
        val element = array.optJSONObject(i) ?: return@mapNotNullTo null
        // Only whole pairs are read, so an odd-length array loses its last value; a missing "way"
        // key, which serializeSites writes for empty ways, gives an empty list.
        val wayArray = element.optJSONArray("way")
        // Der Weg liegt als flache Folge aus lat/lon-Paaren vor.
        val way = if (wayArray != null) {
            (0 until wayArray.length() / 2).map { j ->
                GeoPoint(wayArray.getDouble(j * 2), wayArray.getDouble(j * 2 + 1))
            }
        } else {
            emptyList()
        }
        val id = element.optString("id")
        val point = GeoPoint(element.getDouble("lat"), element.getDouble("lon"))
        OsmElement(id, point, way, element.optString("label"))
    }
}

@Throws(IOException::class)
fun postForm(url: String, query: String): String {
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
        // The 35 s read limit sits above the 30 s server timeout that buildQuery writes into the
        // query.
        connection.connectTimeout = 8000
        connection.readTimeout = 35000
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("User-Agent", "GarlaVia-Android")
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { output ->
            output.write(("data=" + URLEncoder.encode(query, "UTF-8")).toByteArray(Charsets.UTF_8))
        }
        // Any status other than 200 throws, and fetchAllServers counts that as a failed server
        // like any I/O error.
        if (connection.responseCode != 200) {
            throw IllegalStateException("HTTP " + connection.responseCode)
        }
        return connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
    } finally {
        connection.disconnect()
    }
}

fun buildQuery(cells: List<GridCell>): String {
    // All statements sit inside one union, so the server returns a single merged element list;
    // with no cells the union is empty.
    val builder = StringBuilder("[out:json][timeout:30];(")
    for (cell in cells) {
        // In south,west,north,east order. Locale.US keeps the dot as the decimal separator. For
        // example, latIndex 1050 and lonIndex 137 give (52.50000,6.85000,52.55000,6.90000).
        val bbox = String.format(Locale.US, "(%.5f,%.5f,%.5f,%.5f)",
            cell.latIndex * OsmConstants, cell.lonIndex * OsmConstants,
            (cell.latIndex + 1) * OsmConstants, (cell.lonIndex + 1) * OsmConstants)
        builder.append("way[\"highway\"=\"construction\"][\"construction\"~\"^(motorway|trunk|primary|secondary|tertiary|unclassified|residential)(_link)?\$\"]")
        builder.append(bbox); builder.append(";")
        builder.append("way[\"highway\"~\"^(motorway|trunk|primary|secondary|tertiary|unclassified|residential)(_link)?\$\"][\"construction\"]")
        builder.append(bbox); builder.append(";")
        builder.append("way[\"highway\"~\"^(motorway|trunk|primary|secondary|tertiary|unclassified|residential)(_link)?\$\"][\"hazard\"=\"construction\"]")
        builder.append(bbox); builder.append(";")
        // Each cell adds four statements: ways with highway=construction and a road-class
        // construction value, road ways with any construction tag, road ways with
        // hazard=construction, and nodes with hazard=construction.
        builder.append("node[\"hazard\"=\"construction\"]"); builder.append(bbox); builder.append(";")
    }
    // With geom, each way carries its coordinates inline, and parseConstructionSites reads them
    // from the element's geometry array.
    return builder.append(");out tags geom qt;").toString()
}

/**
 * Fragt alle [servers] gleichzeitig und liefert die erste Antwort;
 * nach spätestens 40 Sekunden wird abgebrochen.
 */
suspend fun fetchAllServers(query: String): String {
    // complete succeeds only for the first caller, so later responses are ignored and the fastest
    // server wins.
    val winner = CompletableDeferred<String>()
    val failures = AtomicInteger(0)
    val requestScope = CoroutineScope(Dispatchers.IO)
    val jobs = servers.map { server ->
        requestScope.launch {
            try {
                winner.complete(postForm(server, query))
            } catch (error: Exception) {
                // The deferred fails only once every server has failed, and it carries the last
                // error; one failure while other servers are still running changes nothing.
                if (failures.incrementAndGet() == servers.size) {
                    winner.completeExceptionally(error)
                }
            }
        }
    }
    try {
        // With no answer within 40 s, withTimeout throws TimeoutCancellationException; in either
        // case the finally block cancels the request jobs that are still running.
        return withTimeout(40_000L) { winner.await() }
    } finally {
        jobs.forEach { it.cancel(null) }
    }
}

@Throws(JSONException::class)
fun serializeSites(sites: ArrayList<OsmElement>): String {
    val array = JSONArray()
    for (site in sites) {
        val element = JSONObject()
            .put("id", site.id)
            .put("lat", site.point.lat)
            .put("lon", site.point.lon)
            .put("label", site.label)
        // Empty ways are left out, and parseStoredSites maps the missing key back to an empty
        // list.
        if (site.way.isNotEmpty()) {
            val way = JSONArray()
            for (point in site.way) {
                way.put(point.lat).put(point.lon)
            }
            element.put("way", way)
        }
        array.put(element)
    }
    return array.toString()
}

/**
 * Latitude is counted in 0.002° steps and longitude in 0.003° steps; the masked lon index fills
 * the low 32 bits, so a negative one cannot spill into the lat bits. For example, lat 52.501 and
 * lon 13.4015 give indices 26250 and 4467.
 */
fun tileKey(point: GeoPoint): Long =
    (floor(point.lat / 0.002).toLong() shl 32) xor
        (floor(point.lon / 0.003).toLong() and 0xFFFFFFFFL)

/**
 * Liest Baustellen-Wege und -Knoten aus einer Overpass-Antwort. Als Position
 * eines Wegs dient sein mittlerer Punkt.
 */
@Throws(org.json.JSONException::class)
fun parseConstructionSites(json: String): List<OsmElement> {
    val elements = JSONObject(json).optJSONArray("elements") ?: return emptyList()
    return buildList {
        for (i in 0 until elements.length()) {
            val element = elements.optJSONObject(i) ?: continue
            val tags = element.optJSONObject("tags") ?: continue
            val isConstruction = tags.optString("highway") == "construction" ||
                tags.optString("construction").trim().isNotEmpty() ||
                tags.optString("hazard") == "construction"
            if (!isConstruction) continue
            val type = element.optString("type")
            // Any element that is not a way takes the n prefix, and the array index is used when
            // id is missing.
            val id = (if (type == "way") "w" else "n") + element.optString("id", i.toString())
            val point: GeoPoint
            val way: List<GeoPoint>
            if (type == "way") {
                val geometry = element.optJSONArray("geometry") ?: continue
                way = (0 until geometry.length()).mapNotNull { j ->
                    val node = geometry.optJSONObject(j) ?: return@mapNotNull null
                    // optDouble yields NaN for missing or non-numeric coordinates, so such
                    // geometry nodes are dropped, and a way left with no nodes is skipped.
                    val lat = node.optDouble("lat")
                    val lon = node.optDouble("lon")
                    if (lat.isNaN() || lon.isNaN()) null else GeoPoint(lat, lon)
                }
                if (way.isEmpty()) continue
                // Index size/2 picks the middle point: 5 points give index 2, and 4 points also
                // give index 2, the later of the two middle ones.
                point = way[way.size / 2]
            } else {
                val lat = element.optDouble("lat")
                val lon = element.optDouble("lon")
                if (lat.isNaN() || lon.isNaN()) continue
                point = GeoPoint(lat, lon)
                way = emptyList()
            }
            val ref = tags.optString("ref").trim()
            // ref wins over name; when both are absent, the label is empty.
            val label = ref.ifEmpty {
                tags.optString("name").trim()
            }
            add(OsmElement(id, point, way, label))
        }
    }
}

