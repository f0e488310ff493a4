/*
 * Runs one of several background jobs chosen by stage. It casts argA and argB to the types that
 * job needs and returns the result as Any?, so callers must cast it back. Stage 0 thins a route,
 * matches it against an embedded camera grid and fetches cameras online for points the grid
 * doesn't cover. Stage 8 filters cameras and orders them along a route. Stages 1, 2 and 4 post
 * JSON, 3 and 7 read content URIs, and 10 reverse-geocodes. Any other stage reads road entries
 * through a two-minute cache held by the passed client.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import de.garlavia.app.FeedbackActivity
import de.garlavia.app.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import org.json.JSONArray
import org.json.JSONObject
import unnamed.GeoMath.distanceMeters as haversineMeters

/**
 * Gebündelte Hintergrundaufgaben: `stage` wählt die Aufgabe,
 * `argA` und `argB` sind ihre beiden Eingaben.
 */
class ContinuationTask(
    private val stage: Int,
    private val argA: Any?,
    private val argB: Any?,
) {
    /**
     * The argument casts are unchecked, so a stage given the wrong argument types throws
     * ClassCastException. The generic List casts are only checked element by element when the
     * elements are used.
     */
    suspend fun run(): Any? {
        return when (stage) {
            0 -> {
                val points = argA as List<GeoPoint>
                val client = argB as CameraService
                // Fewer than two points yields an empty list without touching the index or the
                // network.
                if (points.size < 2) emptyList<CameraSpot>() else {
                    // 1. Strecke auf Punkte im Abstand von mindestens 200 m ausdünnen.
                    val route = mutableListOf(points.first())
                    // A point is kept only if it lies at least 200 m from the last kept point. For
                    // example, points at 0, 120, 250 and 390 m keep 0 and 250, because 390 is only
                    // 140 m past 250.
                    for (p in points) if (haversineMeters(route.last(), p) >= 200.0) route.add(p)
                    // The end point is appended so the destination is always checked, even when it
                    // lies within 200 m of the last kept point.
                    if (route.last() != points.last()) route.add(points.last())
                    // 2. Lokale Treffer aus dem eingebetteten Blitzer-Index.
                    val idx = BlitzerDataLoader.INSTANCE.getData(client._appContext)
                    val lats = idx.lats; val lons = idx.lons
                    val keep = HashSet<Int>()
                    for (p in route) {
                        // Grid cells span 1/50 degree, so lat 52.517 gives fx = floor(2625.85) =
                        // 2625. A cell is about 2.2 km north to south, so the 3x3 neighbourhood
                        // covers the 150 m radius even near cell edges.
                        val fx = floor(p.lat * 50.0).toInt(); val fy = floor(p.lon * 50.0).toInt()
                        for (dx in -1..1) for (dy in -1..1) {
                            // The key packs the lat cell into the high 32 bits and the lon cell
                            // into the low 32 bits. The mask stops a negative lon cell from
                            // sign-extending over the lat half. Empty cells are skipped.
                            val cell = idx.grid[((fx + dx).toLong() shl 32) or ((fy + dy).toLong() and 0xffffffffL)] ?: continue
                            for (i in cell) {
                                // The keep set ensures a camera near several route points is
                                // tested and added only once.
                                if (i in keep) continue
                                if (haversineMeters(p, GeoPoint(lats[i], lons[i])) <= 150.0) keep.add(i)
                            }
                        }
                    }
                    // Type values of zero or below become null, and every local spot is marked
                    // non-mobile.
                    val local = keep.map { i -> CameraSpot("osm-${idx.ids[i]}", GeoPoint(lats[i], lons[i]), idx.types[i].takeIf { it > 0 }, false) }
                        .distinctBy { it.id }.filter { it.id !in client._fixedIds }
                    // 3. Punkte außerhalb des lokalen Index online nachladen.
                    val outside = route.filterNot { idx.covers(it) }
                    var online: List<CameraSpot> = emptyList()
                    if (outside.isNotEmpty()) {
                        try { online = client.fetchOsmCameras(outside) } catch (e: Exception) {
                            // An online failure is ignored unless nothing was found locally and
                            // every route point lay outside the index; only then is the error
                            // rethrown.
                            if (local.isEmpty() && outside.size == route.size) throw e
                        }
                    }
                    (local + online).filter { it.id !in client._fixedIds }.distinctBy { it.id }
                }
            }
            5 -> {
                Account.redeemInvite(argA as Context, argB as String)
            }
            1 -> {
                val detour = argA as Detour
                val client = argB as CameraService
                val position = detour.position
                val config = client.getServerConfig()
                var learned = false
                // The detour is posted only when a config exists and its custom flag is false;
                // otherwise false is returned.
                if (config != null && !config.custom) {
                    val skipped = JSONArray()
                    // Coordinates are rounded to six decimals, e.g. 52.5170369 becomes 52517037 /
                    // 1e6 = 52.517037.
                    for (p in detour.skipped as List<GeoPoint>) skipped.put(JSONArray().put((p.lat * 1e6).roundToLong() / 1e6).put((p.lon * 1e6).roundToLong() / 1e6))
                    val body2 = JSONObject()
                        .put("action", "detour")
                        .put("lat", position.lat).put("lon", position.lon)
                        .put("bearing", detour.bearing)
                        .put("road", detour.road)
                        .put("skipped", skipped)
                        .put("len_skipped", detour.lenSkipped.roundToLong())
                        .put("len_detour", detour.lenDetour.roundToLong())
                    // The result comes from the response's "learned" flag, read through optFlag.
                    learned = client.optFlag("learned", client.postWithDevice(config.url, body2))
                }
                learned
            }
            2 -> {
                val disp = argA as ApiClient
                val company = argB as CompanyItem?
                if (!disp.naviId.isBlank() && !disp.naviKey.isBlank()) {
                    val b = JSONObject()
                        .put("id", company?.id ?: 0L)
                        .toString()
                    disp.requestServer("POST", "navi_active", b, true)
                }
                ApiClient.updateTracking(disp, company?.id ?: 0L, company?.company ?: "")
                Unit
            }
            3 -> {
                val ctx = argA as FeedbackActivity
                val uri = argB as Uri
                try {
                    ctx.contentResolver.openInputStream(uri)?.use { stream ->
                        val bmp = BitmapDecoder.decode(stream.readBytes(), 1600) ?: return null
                        // The longer side is fitted to 1600 px: a 4000x3000 image gets scale 0.4
                        // and becomes 1600x1200. Smaller images are left unscaled.
                        val scale = 1600.0 / max(bmp.width, bmp.height)
                        val bmpA = if (scale < 1.0) Bitmap.createScaledBitmap(
                            bmp,
                            (bmp.width * scale).roundToInt(),
                            (bmp.height * scale).roundToInt(),
                            true) else bmp
                        // The result is the JPEG bytes at quality 80, or null if no stream could
                        // be opened.
                        java.io.ByteArrayOutputStream().use { out ->
                            bmpA.compress(Bitmap.CompressFormat.JPEG, 80, out)
                            out.toByteArray()
                        }
                    }
                } catch (e: Exception) { null
                } catch (e: OutOfMemoryError) { null }
            }
            4 -> {
                val b = argA as FeedbackActivity
                val c = argB as JSONObject
                try {
                    val base = Account.getServerUrl(b)
                    // A blank server URL falls back to a default host, and trailing slashes are
                    // trimmed so the path joins with a single slash.
                    val endpoint = "${base.ifBlank { "https://navi-server.example" }.trimEnd('/')}/feedback.php"

                    val conn1 = URL(endpoint).openConnection() as HttpURLConnection
                    conn1.requestMethod = "POST"
                    conn1.doOutput = true
                    conn1.connectTimeout = 10000
                    conn1.readTimeout = 30000
                    conn1.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    conn1.setRequestProperty("X-Client", "garlavia-android/0.26.128")
                    val bytes = c.toString().toByteArray()
                    conn1.outputStream.use { it.write(bytes) }
                    val code = conn1.responseCode
                    // Non-2xx bodies are read from errorStream so the server's error text can be
                    // returned.
                    val stream = if (code in 200..299) conn1.inputStream else conn1.errorStream
                    val body = stream?.bufferedReader()?.use { it.readText() } ?: ""
                    conn1.disconnect()
                    val obj = try { JSONObject(body) } catch (e: Exception) { null }
                    // Success (a 2xx code with ok true) returns null. Otherwise the server's error
                    // string is returned, or a message containing the status code. Any exception,
                    // including the 10 s connect timeout, returns the no-connection message.
                    if (code in 200..299 && obj?.optBoolean("ok") == true) null
                    else obj?.optString("error")?.takeIf { it.isNotBlank() }
                        ?: Strings.get("Senden fehlgeschlagen (Fehler {0}).", code)
                } catch (e: Exception) { Strings.get("Keine Verbindung \u2013 bitte sp\u00e4ter nochmal versuchen.") }
            }
            7 -> {
                val ctx = argA as MainActivity
                val uri = argB as Uri
                // A null stream yields an empty string.
                val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
                val s = String(bytes, Charsets.UTF_8)
                // If UTF-8 decoding produced replacement characters, the bytes are decoded as
                // windows-1252 instead. A file that genuinely contains U+FFFD is also re-decoded.
                // Only the UTF-8 path strips a leading BOM.
                if (s.contains('\uFFFD')) String(bytes, charset("windows-1252")) else s.removePrefix("\uFEFF")
            }
            8 -> {
                val cams = argA as List<CameraSpot>
                val route = argB as RoutePath
                // Each camera is projected onto the route and dropped if its offset exceeds the
                // limit. Kept cameras carry their distance along the route and are sorted
                // ascending by it.
                cams.mapNotNull { c ->
                    val p = route.project(c.location)
                    // Fest installierte Blitzer dürfen etwas weiter neben der Route liegen.
                    if (p.offset <= if (!c.mobile) 90.0 else 85.0) ScoredPlace(c, p.distance) else null
                }.sortedBy { it.alongRoute }
            }
            9 -> {
                ParkingSearch.load(argA, argB)
            }
            10 -> {
                val client = argA as PhotonGeocoder
                val point = argB as GeoPoint
                val results = client.parseGeocodeResults(client.httpGet(
                    "${client.baseUrl}/reverse?lon=${point.lon}&lat=${point.lat}&lang=${client.getLanguage()}&limit=1"))
                // Only the first component of the first parsed result is returned, or null when
                // there are no results.
                results.firstOrNull()?.first
            }
            else -> {
                val client = argA as AutobahnRoadClient
                val refs = argB as String
                // The cache is read under its own lock, and entries younger than 120000 ms skip
                // the network entirely.
                val cached = synchronized(client.cache) { client.cache[refs] }
                val entries = if (cached != null && System.currentTimeMillis() - cached.first < 120000L) cached.second else {
                    try {
                        (client.fetchEntries(refs, "warning") + client.fetchEntries(refs, "closure")).let { base ->
                            try { base + client.fetchEntries(refs, "roadworks") }
                            catch (e: Exception) {
                                // Baustellen nicht abrufbar: die zuletzt bekannten Baustellen aus dem Cache behalten.
                                base + (cached?.second?.filter { it.type == "ROAD_WORK" } ?: emptyList())
                            }
                        }
                    } catch (e: Exception) {
                        // If the warning or closure fetch fails, the stale cached list or an empty
                        // list is used. Either way the result is stored with the current time, so
                        // a failed fetch restarts the two-minute window.
                        cached?.second ?: emptyList()
                    }.also { fresh -> synchronized(client.cache) { client.cache[refs] = System.currentTimeMillis() to fresh } }
                }
                entries
            }
        }
    }
}
