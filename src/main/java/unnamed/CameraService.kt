package unnamed

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Persistenz- und Netzwerkebene fuer Blitzer und Meldungen: eigene lokale Eintraege,
 * Blitzer und Meldungen vom Melde-Server sowie OSM-Blitzer per Overpass.
 */
public class CameraService(context: Context) {
    public val _prefs: SharedPreferences =
        context.getSharedPreferences("cameras", Context.MODE_PRIVATE)
    public val _appContext: Context = context.applicationContext

    /** OSM-IDs ("osm-<id>") der Festblitzer, die der Server als "fest_weg" meldet. */
    public val _fixedIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Token-Parameter fuer Anfragen an einen eigenen Server, sonst leer. */
    public fun tokenQuery(c: Credentials): String {
        if (c.custom) {
            val token = _prefs.getString("serverToken", "") ?: ""
            return "&token=" + URLEncoder.encode(token, "UTF-8")
        }
        return ""
    }

    /** Blitzer vom Server im Rechteck Sued/West/Nord/Ost. */
    public fun loadCameras(url: String, south: Double, west: Double, north: Double, east: Double): List<CameraSpot> {
        // The bounding box is formatted with Locale.US to four decimals, so the separator is
        // always a dot whatever the device locale; a south value of 48.13721 becomes "s=48.1372".
        val query = "s=%.4f&w=%.4f&n=%.4f&e=%.4f&v=2".format(Locale.US, south, west, north, east)
        // The query is joined with "&" when the URL already has a "?", otherwise with "?". A
        // non-2xx status makes httpGet throw ConfigException, and that exception leaves this
        // method unhandled.
        val ja = parseReports(httpGet(url + (if (url.contains('?')) "&" else "?") + query))
        val now = System.currentTimeMillis()
        val cams = ArrayList<CameraSpot>()
        for (i in 0 until ja.length()) {
            val o = ja.optJSONObject(i) ?: continue
            // Entries with a blank id or with missing or non-numeric coordinates are skipped,
            // because optDouble falls back to NaN.
            val sid = optTrimmedString("id", o)
            val pos = GeoPoint(o.optDouble("lat", Double.NaN), o.optDouble("lon", Double.NaN))
            if (sid.isBlank() || pos.lat.isNaN() || pos.lon.isNaN()) continue
            // "fest" entries become fixed cameras with a "bf-" id prefix. Every kind other than
            // "fest" and "fest_weg" becomes a mobile report or hotspot with a "bz-" prefix.
            when (optTrimmedString("kind", o)) {
                // OSM-Festblitzer nur merken, nicht als eigenen Punkt liefern.
                "fest_weg" -> { val osm = o.optLong("osm", 0); if (osm > 0) _fixedIds.add("osm-$osm") }
                "fest" -> cams.add(CameraSpot("bf-$sid", pos, o.optInt("speed", 0).takeIf { it > 0 }, false,
                    o.optLong("ts", 0L) * 1000L, type = null))
                else -> {
                    // Mobile Meldungen laufen ab: ueber "until" oder nach der Blitzer-Dauer ab "ts".
                    val type = if (optTrimmedString("kind", o) == "hotspot") "hotspot" else "mobil"
                    // The server sends timestamps in seconds, so they are scaled to milliseconds
                    // to compare with currentTimeMillis.
                    val ts = o.optLong("ts", 0L) * 1000L
                    val until = o.optLong("until", 0L) * 1000L
                    // A set "until" overrides "ts". A mobile entry that has neither never expires.
                    // Hotspots always stay visible.
                    val stillVisible = if (type == "mobil") {
                        if (until > 0) until >= now else ts <= 0 || now - ts <= AlertTypes.durationFor("blitzer")
                    } else {
                        true
                    }
                    if (!stillVisible) continue
                    // A speed of 0 or less becomes null. The raw server id is passed along next to
                    // the prefixed one.
                    cams.add(CameraSpot("bz-$sid", pos, o.optInt("speed", 0).takeIf { it > 0 },
                        true, ts, optFlag("official", o), type, sid))
                }
            }
        }
        // The "fest_weg" IDs collected in _fixedIds are a side effect only and do not appear in
        // this list.
        return cams
    }

    /** URL von blitzer.php am Standard-Server, sonst leer. */
    public fun blitzerUrl(): String {
        // Only the standard server yields a URL; with a custom server configured this returns "".
        if (isCommunityMode()) {
            Account.initContext(_appContext)
            if (Account.isConfigured()) return Account.getBaseUrl() + "/blitzer.php"
        }
        return ""
    }

    /** Eigene lokale Eintraege. */
    public fun loadLocalReports(): List<Report> {
        // A missing "local" key yields an empty list.
        val raw = _prefs.getString("local", null) ?: return emptyList()
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // A blank type falls back to "blitzer", a stored speed of 0 loads as null, and a
                // missing bearing loads as -1.
                Report(o.getString("id"), o.optString("type").ifBlank { "blitzer" },
                    GeoPoint(o.getDouble("lat"), o.getDouble("lon")),
                    o.optInt("speed", 0).takeIf { it > 0 }, o.getLong("ts"),
                    optTrimmedString("road", o), o.optBoolean("official", false),
                    bearing = o.optInt("bearing", -1))
            }
        } catch (_: Exception) {
            // A single malformed entry, such as one missing id, lat, lon or ts, discards the whole
            // list rather than only that entry.
            emptyList()
        }
    }

    /** Blitzer ueber OpenStreetMap, in 400er-Stuecken abgefragt (Overpass). */
    public fun fetchOsmCameras(points: List<GeoPoint>): List<CameraSpot> {
        val out = ArrayList<CameraSpot>()
        // Windows of 400 points advance by 399, so neighbouring chunks share one point. For
        // example, 800 points give chunks of 400, 400 and 2, each sent as its own request one
        // after another.
        points.windowed(400, 399, partialWindows = true).forEach { chunk ->
            if (chunk.isEmpty()) return@forEach
            // All points of a chunk go into one "around" filter, which matches speed_camera nodes
            // within 80 m of any of them.
            val pts = chunk.joinToString(",") { "${it.lat},${it.lon}" }
            val q = "[out:json][timeout:60];" +
                "node[\"highway\"=\"speed_camera\"](around:80,$pts);out body;"
            // postOverpass throws on a non-2xx status, which aborts the whole fetch and drops
            // results from earlier chunks.
            val resp = postOverpass("data=" + URLEncoder.encode(q, "UTF-8"))
            val elements = JSONObject(resp).optJSONArray("elements") ?: JSONArray()
            for (i in 0 until elements.length()) {
                val e = elements.getJSONObject(i)
                val tags = e.optJSONObject("tags")
                // The "osm-<id>" format matches the entries in _fixedIds. Speed is the first run
                // of digits in maxspeed, so "50 mph" gives 50 and "none" gives null.
                out.add(CameraSpot(
                    "osm-${e.optLong("id")}",
                    GeoPoint(e.getDouble("lat"), e.getDouble("lon")),
                    tags?.optString("maxspeed")?.let { Regex("\\d+").find(it)?.value?.toIntOrNull() },
                    false
                ))
            }
        }
        // Nodes found by two overlapping chunks appear twice; distinctBy keeps the first copy of
        // each id.
        return out.distinctBy { it.id }
    }

    /**
     * Writes the format loadLocalReports reads and replaces the whole "local" entry; a null speed
     * is stored as 0 and reads back as null.
     */
    public fun saveLocalReports(list: List<Report>) {
        val arr = JSONArray()
        for (r in list) arr.put(JSONObject()
            .put("id", r.id).put("type", r.type).put("lat", r.pos.lat).put("lon", r.pos.lon)
            .put("speed", r.speed ?: 0).put("ts", r.timestamp)
            .put("road", r.road)
            .put("official", r.official)
            .put("bearing", r.bearing))
        _prefs.edit().putString("local", arr.toString()).apply()
    }

    /** Meldung an den Server senden; Fehler kommen als Text im Ergebnis zurueck. */
    public fun sendReport(
        c: Credentials,
        type: String,
        pos: GeoPoint,
        speed: Int?,
        road: String?,
        bearing: Int
    ): ReportResult {
        val b = JSONObject()
            .put("type", type).put("lat", pos.lat).put("lon", pos.lon)
            .put("speed", speed ?: 0).put("road", road).put("bearing", bearing)
        addAuthFields(b, c)
        // Network exceptions are not caught here and propagate; only HTTP failures come back as
        // error text.
        var response = postJson(c.url, b.toString())
        // Lehnt ein eigener Server eine Gefahrenart mit 400 ab, wird sie als "gefahr" erneut gesendet.
        if (c.custom && response.first == 400 && type in DANGER_TYPES) {
            // The retry sends the same body, auth fields included, with only the type replaced.
            response = postJson(c.url, b.put("type", "gefahr").toString())
        }
        val status = response.first
        val text = response.second
        // errorMessage prefers the server's own "error" text over the status-based message.
        if (status !in 200..299) {
            return ReportResult(ok = false, confirmed = false, official = false, error = errorMessage(status, text))
        }
        // A 2xx reply that is not JSON still counts as success, without confirmation.
        val json = (try { JSONObject(text) } catch (e: Exception) { null })
            ?: return ReportResult(ok = true, confirmed = false, official = false, error = "")
        val serverError = optTrimmedString("error", json)
        // A 2xx body can still report failure, either through "error" text or through an "ok" flag
        // that optFlag reads as false, such as {"ok":0}. Because && binds tighter than ||, an
        // "error" text alone is enough.
        if (serverError.isNotBlank() || json.has("ok") && !optFlag("ok", json)) {
            return ReportResult(ok = false, confirmed = false, official = false,
                error = if (serverError.isNotBlank()) Strings.format(serverError) else errorMessage(status, text))
        }
        return ReportResult(ok = true, confirmed = optFlag("confirmed", json),
            official = optFlag("official", json), error = "")
    }

    public fun postOverpass(q: String): String {
        // The 70 s read timeout is longer than the 60 s timeout the query itself sets.
        val conn = (URL("https://overpass-api.de/api/interpreter").openConnection() as HttpURLConnection).apply {
            connectTimeout = 15000; readTimeout = 70000; requestMethod = "POST"; doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
            setRequestProperty("User-Agent", UA)
        }
        return try {
            // The caller passes an already URL-encoded form body such as "data=...". The
            // connection is closed in finally on success and on failure.
            conn.outputStream.use { it.write(q.toByteArray(Charsets.UTF_8)) }
            if (conn.responseCode !in 200..299) throw ConfigException("HTTP ${conn.responseCode}")
            conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally { conn.disconnect() }
    }

    /** Ort (Werk) am Melde-Server speichern (POST ?places=1); false, wenn kein Server gilt. */
    public fun saveEntry(name: String, kind: String, werk: String, pos: GeoPoint, note: String, company: Boolean): Boolean {
        // Without a server config this returns false; otherwise it either returns true or throws.
        val c = getServerConfig() ?: return false
        val b = JSONObject().put("name", name).put("kind", kind).put("werk", werk)
            .put("lat", pos.lat).put("lon", pos.lon).put("note", note).put("company", company)
        addAuthFields(b, c)
        val response = postJson(c.url + (if (c.url.contains('?')) "&" else "?") + "places=1", b.toString())
        // Unlike sendReport, a rejection is thrown as ConfigException instead of being returned.
        if (response.first !in 200..299) throw ConfigException(errorMessage(response.first, response.second))
        return true
    }

    /** Bestaetigt eine Meldung mit Geraete-ID und Lizenz. */
    public fun confirmReport(
        url: String,
        pos: GeoPoint,
        speed: Int?,
        road: String?,
        bearing: Int
    ): ReportResult {
        // No type is sent; postWithDevice adds the device ID and license.
        val body = JSONObject().put("lat", pos.lat).put("lon", pos.lon)
            .put("speed", speed ?: 0).put("road", road).put("bearing", bearing)
        // postWithDevice throws on HTTP or server-reported failure, so reaching the next line
        // means ok is always true.
        val json = postWithDevice(url, body)
        return ReportResult(ok = true, confirmed = optFlag("confirmed", json),
            official = optFlag("official", json), error = "")
    }

    // ---------------- Hilfen ----------------

    /** Wandelt die Blitzer-Meldungen in Kamera-Punkte um. */
    public fun toBlitzerCameras(reports: List<Report>): List<CameraSpot> =
        reports.filter { it.type == "blitzer" }.map {
            // Only "blitzer" reports are converted; their ids stay unprefixed, unlike the "bf-"
            // and "bz-" server entries, and they are marked mobile.
            CameraSpot(it.id, it.pos, it.speed, true, it.timestamp, it.official)
        }

    /**
     * Numbers count as true when non-zero, and strings only when "true" in any case or "1"; "yes",
     * "0" or a missing key give false.
     */
    public fun optFlag(key: String, json: JSONObject): Boolean =
        when (val value = json.opt(key)) {
            is Boolean -> value
            is Number -> value.toInt() != 0
            is String -> value.equals("true", ignoreCase = true) || value == "1"
            else -> false
        }

    /**
     * Unlike postJson, this throws ConfigException on any non-2xx status instead of returning it.
     */
    public fun httpGet(url: String): String {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10000; readTimeout = 20000; setRequestProperty("User-Agent", UA)
        }
        return try {
            if (conn.responseCode !in 200..299) throw ConfigException("HTTP ${conn.responseCode}")
            conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally { conn.disconnect() }
    }

    /** POST mit JSON-Body; liefert Statuscode und Antworttext (leer, wenn kein Body). */
    public fun postJson(url: String, body: String): Pair<Int, String> {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15000; readTimeout = 30000; requestMethod = "POST"; doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", UA)
        }
        return try {
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = conn.responseCode
            // Error responses are read from errorStream, which may be null, in which case the text
            // is empty. No HTTP status makes this method throw.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            Pair(code, stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty())
        } finally { conn.disconnect() }
    }

    /** Beide Leseformate akzeptieren: direktes Array und den serverseitigen Objekt-Wrapper. */
    public fun parseReports(text: String): JSONArray {
        val trimmed = text.trim()
        // Text that is neither an array nor an object throws JSONException to the caller.
        if (trimmed.startsWith("[")) return JSONArray(trimmed)
        val json = JSONObject(trimmed)
        // The wrapper keys are tried in this order, and an object with none of them yields an
        // empty array.
        return json.optJSONArray("reports")
            ?: json.optJSONArray("meldungen")
            ?: json.optJSONArray("blitzer")
            ?: JSONArray()
    }

    public fun errorMessage(status: Int, body: String): String {
        var serverMessage = ""
        try {
            // A body that is not JSON is silently ignored, leaving the status-based message.
            serverMessage = optTrimmedString("error", JSONObject(body))
        } catch (e: Exception) {
        }
        if (serverMessage.isNotBlank()) return Strings.format(serverMessage)
        // For example, 503 falls into the 5xx branch, where the status replaces {0}.
        return when (status) {
            401, 403 -> Strings.format("Der Melde-Server hat die Meldung abgelehnt (Anmeldung/Lizenz pr\u00fcfen).")
            404 -> Strings.format("Melde-Server nicht gefunden \u2013 Adresse pr\u00fcfen.")
            429 -> Strings.format("Bitte kurz warten \u2013 zu viele Meldungen hintereinander.")
            in 500..599 -> Strings.format("Der Melde-Server hat ein Problem ({0}). Bitte sp\u00e4ter erneut versuchen.", status)
            else -> Strings.format("Fehler beim Melde-Server ({0})", status)
        }
    }

    /**
     * A JSON null or a missing key gives "" instead of the string "null" that optString would
     * return for JSONObject.NULL.
     */
    public fun optTrimmedString(key: String, json: JSONObject): String =
        if (json.isNull(key)) "" else json.optString(key).trim()

    /** URL von meldungen.php am Standard-Server, sonst leer. */
    public fun reportUrl(): String {
        // Account is initialised on every call, so any caller may use this first.
        Account.initContext(_appContext)
        return if (Account.isConfigured()) {
            Account.getBaseUrl() + "/meldungen.php"
        } else {
            ""
        }
    }

    /** true, wenn der Standard-Server genutzt wird. */
    public fun isCommunityMode(): Boolean {
        val config = getServerConfig()
        return config != null && !config.custom
    }

    /** POST mit Geraete-ID und Lizenz; Fehler werden als ServerException geworfen. */
    public fun postWithDevice(url: String, body: JSONObject): JSONObject {
        // These fields are written into the caller's JSONObject, so the caller's body is modified.
        body.put("device", Account.getDeviceId(_appContext))
        body.put("lic", Account.getActiveToken(_appContext))
        val response = postJson(url, body.toString())
        val status = response.first
        val text = response.second
        if (status !in 200..299) throw ConfigException(errorMessage(status, text))
        var json: JSONObject? = null
        try { json = JSONObject(text) } catch (e: Exception) {}
        // A success body that is not JSON becomes an empty object, so optFlag on it reads false.
        if (json == null) {
            return JSONObject()
        }
        val serverError = optTrimmedString("error", json)
        if (serverError.isNotBlank() || json.has("ok") && !optFlag("ok", json)) {
            throw ConfigException(if (serverError.isNotBlank()) Strings.format(serverError) else errorMessage(status, text))
        }
        return json
    }

    /** Eigener Server aus den Einstellungen, sonst der Standard-Server; null, wenn keiner gilt. */
    public fun getServerConfig(): Credentials? {
        // getServerConfig reaches Account through reportUrl, so it needs no separate
        // initialisation.
        val configured = _prefs.getString("serverUrl", "") ?: ""
        val official = reportUrl()
        // A configured URL that equals the standard one after trailing slashes are stripped is
        // treated as the standard server, with custom set to false.
        if (configured.isNotBlank() && configured.trimEnd('/') != official) {
            return Credentials(configured, true)
        }
        return if (official.isBlank()) null else Credentials(official, false)
    }

    /** Eigener Server: Token; Standard-Server: Geraete-ID und Lizenz. */
    public fun addAuthFields(body: JSONObject, c: Credentials) {
        // A custom server gets only the token, and only when it is not blank; it never gets the
        // device ID or license.
        if (c.custom) {
            val token = _prefs.getString("serverToken", "") ?: ""
            if (token.isNotBlank()) body.put("token", token)
            return
        }
        body.put("device", Account.getDeviceId(_appContext))
        body.put("lic", Account.getActiveToken(_appContext))
    }

    public companion object {
        /**
         * Sent as the User-Agent by all three HTTP helpers.
         */
        private const val UA = "GarlaVia/0.3 (Android)"
        /** Gefahrenarten, die ein eigener Server mit 400 ablehnen kann. */
        public val DANGER_TYPES: Set<String> = setOf("hindernis", "glaette", "gefahrenstelle")
    }
}
