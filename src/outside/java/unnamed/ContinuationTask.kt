package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.Lifecycle
import de.garlavia.app.FeedbackActivity
import de.garlavia.app.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONArray
import org.json.JSONObject

/**
 * Gebündelte Hintergrundaufgaben: `stage` wählt die Aufgabe,
 * `argA` und `argB` sind ihre beiden Eingaben.
 */
class ContinuationTask(
    private val stage: Int,
    private val argA: Any?,
    private val argB: Any?,
) {
    suspend fun run(): Any? {
        return when (stage) {
            0 -> {
                val points = argA as List<GeoPoint>
                val client = argB as CameraReportClient
                // Fewer than two points return an empty list without touching the index or the
                // network.
                val target2 = if (points.size < 2) emptyList<CameraSpot>() else {
                    // 1. Strecke auf Punkte im Abstand von mindestens 200 m ausdünnen.
                    val route = mutableListOf(points.first())
                    // The first point is already in the list, so comparing it with itself (0 m)
                    // never adds it twice.
                    for (p in points) if (haversineMeters(route.last(), p) >= 200.0) route.add(p)
                    // The real endpoint is always kept so the end of the route is searched too.
                    if (route.last() != points.last()) route.add(points.last())
                    // 2. Lokale Treffer aus dem eingebetteten Blitzer-Index.
                    val idx = BlitzerDataLoader.getData(client.appContext)
                    val lats = idx.lats; val lons = idx.lons
                    val keep = HashSet<Int>()
                    for (p in route) {
                        // Cells are 1/50 degree, so latitude 48.13 falls in row floor(2406.5) =
                        // 2406; the 3x3 neighbourhood covers the 150 m radius because a cell spans
                        // far more than 150 m away from the poles.
                        val fx = floor(p.lat * 50.0).toInt(); val fy = floor(p.lon * 50.0).toInt()
                        for (dx in -1..1) for (dy in -1..1) {
                            // The key packs the cell row into the upper 32 bits and the column
                            // into the lower 32; the mask stops a negative column from
                            // sign-extending over the row half.
                            val cell = idx.grid[((fx + dx).toLong() shl 32) or ((fy + dy).toLong() and 0xffffffffL)] ?: continue
                            for (i in cell) {
                                if (i in keep) continue
                                if (haversineMeters(p, GeoPoint(lats[i], lons[i])) <= 150.0) keep.add(i)
                            }
                        }
                    }
                    // A space count of zero or less becomes null; ids already in client.osmIds are
                    // dropped.
                    val local = keep.map { i -> CameraSpot("osm-${idx.osmIds[i]}", GeoPoint(lats[i], lons[i]), idx.spaces[i].takeIf { it > 0 }, false) }
                        .distinctBy { it.id }.filter { it.id !in client.osmIds }
                    // 3. Punkte außerhalb des lokalen Index online nachladen.
                    val outside = route.filterNot { idx.isCovered(it) }
                    var online: List<CameraSpot> = emptyList()
                    if (outside.isNotEmpty()) {
                        try { online = client.fetchOsmCameras(outside) } catch (e: Exception) {
                            // A failed online lookup is rethrown only when no local hit exists and
                            // every route point lies outside the index; otherwise the partial
                            // result is returned.
                            if (local.isEmpty() && outside.size == route.size) throw e
                        }
                    }
                    (local + online).filter { it.id !in client.osmIds }.distinctBy { it.id }
                }
                target2
            }
            5 -> {
                val context2 = argA as Context
                val invite = argB as String
                Account.initContext(context2)
                val token = invite.trim()
                // A blank invite returns an error result without contacting the server.
                if (token.isBlank()) CheckResult(false, "invalid_invite") else {
                    val plate = try {
                        context2.getSharedPreferences("dispatch", Context.MODE_PRIVATE).getString("plate", "").orEmpty()
                    } catch (e: Exception) { "" }
                    val body = JSONObject().put("invite_token", token)
                        .put("device", Account.getDeviceId(context2))
                        .put("device_name", Account.getDeviceName())
                        .put("plate", plate.trim())
                    Account.requestLicense(context2, "activate_invite", body, "")
                }
            }
            1 -> {
                val target2 = argA as Detour
                val client = argB as CameraReportClient
                val position = target2.position
                val config = client.getServerConfig()
                var learned = false
                // The detour is posted only when a config exists and its enabled flag is false;
                // otherwise false is returned.
                if (config != null && !config.enabled) {
                    val skipped = JSONArray()
                    // Coordinates are rounded to six decimals, for example 48.1234567 becomes
                    // 48.123457.
                    for (p in target2.skipped) skipped.put(JSONArray().put((p.lat * 1e6).roundToLong() / 1e6).put((p.lon * 1e6).roundToLong() / 1e6))
                    val body2 = JSONObject()
                        .put("action", "detour")
                        .put("lat", position.lat).put("lon", position.lon)
                        .put("bearing", target2.bearing)
                        .put("road", target2.road)
                        .put("skipped", skipped)
                        .put("len_skipped", target2.lenSkipped.roundToLong())
                        .put("len_detour", target2.lenDetour.roundToLong())
                    learned = CameraReportClient.optFlag("learned", client.postWithDevice(config.endpoint, body2))
                }
                learned
            }
            2 -> {
                val disp = argA as DispatchService
                val target2 = argB as CompanyItem?
                if (!disp.getNaviId().isBlank() && !disp.getNaviKey().isBlank()) {
                    val b = JSONObject()
                        .put("id", target2?.id ?: 0L)
                        .toString()
                    disp.requestServer("POST", "navi_active", b, true)
                }
                disp.applyActiveLink(target2?.id ?: 0L, target2?.name ?: "")
                Unit
            }
            3 -> {
                val ctx = argA as FeedbackActivity
                val target2 = argB as Uri
                try {
                    ctx.contentResolver.openInputStream(target2)?.use { stream ->
                        val original = BitmapDecoder.decode(stream.readBytes(), 1600) ?: return null
                        val bmp = original
                        // A 4000x3000 image gives scale 0.4 and becomes 1600x1200; images already
                        // within 1600 keep their size.
                        val scale = 1600.0 / max(bmp.width, bmp.height)
                        val bmpA = if (scale < 1.0) Bitmap.createScaledBitmap(
                            bmp,
                            (bmp.width * scale).roundToInt(),
                            (bmp.height * scale).roundToInt(),
                            true) else bmp
                        val bmpB = java.io.ByteArrayOutputStream().use { out ->
                            bmpA.compress(Bitmap.CompressFormat.JPEG, 80, out)
                            out.toByteArray()
                        }
                        bmpB
                    }
                } catch (e: Exception) { null
                } catch (e: OutOfMemoryError) { null }
            }
            4 -> {
                val b = argA as FeedbackActivity
                val c = argB as JSONObject
                try {
                    val base = Account.getServerUrl(b)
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
                    // On a non-2xx status the error stream may be null, which leaves the body
                    // empty.
                    val stream = if (code in 200..299) conn1.inputStream else conn1.errorStream
                    val body = stream?.bufferedReader()?.use { it.readText() } ?: ""
                    conn1.disconnect()
                    val obj = try { JSONObject(body) } catch (e: Exception) { null }
                    // null means success; otherwise the server's error text, or a generic message
                    // carrying the status code.
                    if (code in 200..299 && obj?.optBoolean("ok") == true) null
                    else obj?.optString("error")?.takeIf { it.isNotBlank() }
                        ?: Strings.get("Senden fehlgeschlagen (Fehler {0}).", code)
                } catch (e: Exception) { Strings.get("Keine Verbindung \u2013 bitte sp\u00e4ter nochmal versuchen.") }
            }
            6 -> {
                val lc = argA as CoroutineScope
                val self = argB as LifecycleContextObserver
                // Lifecycle states are ordered, and only DESTROYED ranks below INITIALIZED, so the
                // scope's job is cancelled only for a destroyed lifecycle.
                if (self.lifecycle.currentState >= Lifecycle.State.INITIALIZED) self.lifecycle.addObserver(self) else lc.coroutineContext[Job]?.cancel()
                Unit
            }
            7 -> {
                val ctx = argA as MainActivity
                val target2 = argB as Uri
                val bytes = ctx.contentResolver.openInputStream(target2)?.use { it.readBytes() } ?: ByteArray(0)
                val s = String(bytes, Charsets.UTF_8)
                // Invalid UTF-8 bytes decode to U+FFFD, which triggers re-decoding as
                // Windows-1252; the byte order mark is stripped only on the UTF-8 path.
                if (s.contains('\uFFFD')) String(bytes, charset("windows-1252")) else s.removePrefix("\uFEFF")
            }
            8 -> {
                val cams = argA as List<CameraSpot>
                val route = argB as RoutePath
                // Spots beyond the distance limit are dropped and the rest are ordered by position
                // along the route.
                cams.mapNotNull { c ->
                    val p = route.project(c.position)
                    // Fest installierte Blitzer dürfen etwas weiter neben der Route liegen.
                    if (p.distance <= if (c.fixed) 90.0 else 85.0) ScoredPlace(c, p.alongRoute) else null
                }.sortedBy { it.alongRoute }
            }
            9 -> {
                val lastPos = argA as List<GeoPoint>
                val ctx = argB as GeoPoint
                val waypoints = mutableListOf<GeoPoint>()
                // Starting at 3000 makes the first route point always a waypoint, after which one
                // is taken roughly every 3 km.
                var sinceLast = 3000.0
                var total = 0.0
                if (lastPos.size >= 2) for (i in lastPos.indices) {
                    if (i > 0) {
                        val step = haversineMeters(lastPos[i - 1], lastPos[i])
                        total += step
                        sinceLast += step
                    }
                    if (total > 200_000.0) break  // Routenteil >200 km voraus ignorieren
                    if (sinceLast >= 3000.0) { waypoints.add(lastPos[i]); sinceLast = 0.0 }
                }
                // With two or more waypoints the search follows the route within 1200 m; otherwise
                // it covers 25 km around the given position.
                val areas = if (waypoints.size >= 2)
                    "around:1200," + waypoints.joinToString(",") { "${it.lat},${it.lon}" }
                else String.format(java.util.Locale.US, "around:25000,%.5f,%.5f", ctx.lat, ctx.lon)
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
                // Endpoints are tried in order; the first response that parses as JSON wins, and
                // the last error is rethrown if all fail.
                for (ep in "https://overpass-api.de/api/interpreter|https://overpass.kumi.systems/api/interpreter".split("|")) {
                        try {
                            val qEnc = java.net.URLEncoder.encode(query, "UTF-8")
                            val firstTry = org.json.JSONObject(PlatformAdapter.postForm(ep, "data=$qEnc"))
                            result = firstTry
                            break
                        } catch (e: Exception) { last = e }
                }
                if (result == null) throw last ?: ApiException(Strings.get("Parkplatzsuche fehlgeschlagen"), 0)
                val elements = result!!.optJSONArray("elements")
                    ?: throw last ?: ApiException(Strings.get("Parkplatzsuche fehlgeschlagen"), 0)
                val raw = (0 until elements.length()).mapNotNull { i ->
                    val el = elements.getJSONObject(i)
                    val tags = el.optJSONObject("tags") ?: JSONObject()
                    // Nodes carry lat and lon directly, while ways and relations only have the
                    // center produced by "out center".
                    val lat = if (el.has("lat")) el.optDouble("lat") else el.optJSONObject("center")?.optDouble("lat") ?: return@mapNotNull null
                    val lon = if (el.has("lon")) el.optDouble("lon") else el.optJSONObject("center")?.optDouble("lon") ?: return@mapNotNull null
                    // optDouble yields NaN for a missing or non-numeric value.
                    if (lat.isNaN() || lon.isNaN()) return@mapNotNull null
                    if (tags.optString("access") in setOf("private", "no")) return@mapNotNull null
                    if (tags.optString("hgv") == "no") return@mapNotNull null
                    val kind = when {
                        tags.optString("amenity") == "truck_stop" || tags.optString("parking") == "truck_stop" -> ParkingType.TRUCK_STOP
                        tags.optString("highway") == "services" -> ParkingType.SERVICES
                        tags.optString("highway") == "rest_area" -> ParkingType.REST_AREA
                        else -> ParkingType.TRUCK_PARKING
                    }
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
                }.sortedBy { haversineMeters(ctx, it.position) }
                // Einträge im Umkreis von 350 m zusammenführen; fehlende LKW-Kapazität vom Nachbarn übernehmen.
                val merged = mutableListOf<ParkingSpot>()
                raw.forEach { s ->
                    val hit = merged.firstOrNull { haversineMeters(it.position, s.position) < 350.0 }
                    if (hit == null) merged.add(s)
                    else if (hit.hgvSpaces == null && s.hgvSpaces != null) {
                        val i = merged.indexOf(hit)
                        // copy keeps the nearer entry's other fields and takes only the
                        // neighbour's truck capacity.
                        merged[i] = hit.copy(hgvSpaces = s.hgvSpaces)
                    }
                }
                merged
            }
            10 -> {
                val client = argA as GeocoderClient
                val point = argB as GeoPoint
                val results = client.parsePlaces(client.requestJson(
                    "${client.baseUrl}/reverse?lon=${point.lon}&lat=${point.lat}&lang=${client.language()}&limit=1"))
                results.firstOrNull()?.first
            }
            else -> {
                val client = argA as AutobahnRoadClient
                val refs = argB as String
                val cached = synchronized(client.cache) { client.cache[refs] }
                // Cached entries are reused for 120 s.
                val entries = if (cached != null && System.currentTimeMillis() - cached.first < 120000L) cached.second else {
                    // The result, including a fallback, is stored with the current time, so a
                    // fallback also restarts the 120 s validity window.
                    try {
                        (client.fetchEntries(refs, "warning") + client.fetchEntries(refs, "closure")).let { base ->
                            try { base + client.fetchEntries(refs, "roadworks") }
                            catch (e: Exception) {
                                // Baustellen nicht abrufbar: die zuletzt bekannten Baustellen aus dem Cache behalten.
                                base + (cached?.second?.filter { it.type == "ROAD_WORK" } ?: emptyList())
                            }
                        }
                    } catch (e: Exception) {
                        // If warnings or closures fail, the whole cached list is reused regardless
                        // of age, or an empty list if nothing is cached.
                        cached?.second ?: emptyList()
                    }.also { fresh -> synchronized(client.cache) { client.cache[refs] = System.currentTimeMillis() to fresh } }
                }
                entries
            }
        }
    }
}
