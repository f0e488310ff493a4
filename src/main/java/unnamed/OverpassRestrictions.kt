/*
 * Finds truck-relevant road restrictions along a route using the public Overpass API for
 * OpenStreetMap data, and turns them into severity-coloured map markers. collectCells maps the
 * route ahead into 0.05-degree cells, and buildQuery turns those cells into one union query.
 * queryAllServers races that query against every endpoint, and parseElements converts the JSON
 * reply into RoadRestriction entries, one per restriction kind per element. encodeRestrictions and
 * decodeRestrictions let parsed results be stored and read back. severityFor compares each entry
 * with a VehicleProfile, and createMarker draws the badge bitmap that labelFor annotates.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import de.garlavia.app.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlin.math.floor
import kotlin.math.max
import org.json.JSONArray
import org.json.JSONObject
import unnamed.AlertLevel as Severity

/**
 * Truck-relevant road restrictions read from OpenStreetMap via the Overpass API:
 * query building, parallel server requests, tag parsing, severity and marker rendering.
 */
object OverpassRestrictions {

    /**
     * Endpoints raced by queryAllServers; its all-failed check uses SERVERS.size, so adding or
     * removing an entry needs no other change.
     */
    private val SERVERS = listOf(
        "https://overpass-api.de/api/interpreter",
        "https://overpass.private.coffee/api/interpreter",
        "https://overpass.kumi.systems/api/interpreter"
    )

    /**
     * Insertion-ordered map from tile cell to the restrictions parsed for it; it has no size bound
     * or locking of its own.
     */
    val tileCache = LinkedHashMap<GridCell, List<RoadRestriction>>()

    /** Values used in OSM for "no legal limit" - reaching those must never raise an alarm. */
    private val NO_LIMIT_VALUES = setOf(
        "", "none", "default", "unsigned", "no_sign", "no_indications", "below_default", "unknown"
    )

    // -------------------------------------------------------------- tile query + live tags
    /**
     * Collect grid cells (at most 40) along the route from [fromDistance] up to the lookahead,
     * together with the route distance at which collecting stopped.
     */
    fun collectCells(engine: RoutePath, fromDistance: Double): Pair<List<GridCell>, Double> {
        // Stays at the route's full length when the loop runs off the end of the points; it is
        // only lowered when collection stops early.
        var coveredTo = engine.totalLength
        val route = engine.route.points
        val cells = LinkedHashSet<GridCell>()
        // A route needs at least two points to have any extent, so nothing is collected and
        // coverage is reported as zero.
        if (route.size < 2) return emptyList<GridCell>() to 0.0
        // The collection window ends 150 km past fromDistance, capped at the route end; for
        // example, fromDistance 20000 on a 100000 m route gives end 100000.
        val end = minOf(engine.totalLength, fromDistance + REST_TILE_LOOKAHEAD_M)
        // Negative distances are clamped to 0 so the scan starts at the route's first index.
        var i = engine.indexForDistance(max(0.0, fromDistance))
        while (i < route.size) {
            val distance = engine.distanceAt(i)
            // Points inside the window are taken in route order, and a point that falls in an
            // already collected cell just advances the scan.
            if (distance <= end) {
                val cell = toCell(route[i])
                if (cell in cells) {
                    i++
                    continue
                }
                // The cap of 40 new cells keeps one Overpass query bounded, since buildQuery emits
                // six statements per cell.
                if (cells.size < 40) {
                    cells += cell
                    i++
                    continue
                }
            }
            // Reached either by the first point past the window or by the first point that would
            // be a 41st cell, so the caller knows where the next collection must resume.
            coveredTo = distance
            break
        }
        // LinkedHashSet keeps first-seen order, so the cells are listed in driving order.
        return cells.toList() to coveredTo
    }

    /** Lookahead past the current position for collecting cells (metres). */
    private const val REST_TILE_LOOKAHEAD_M = 150000.0

    /** GeoPoint -> 0.05 degree tile cell. */
    fun toCell(p: GeoPoint) = GridCell(
        floor(p.lon / 0.05).toInt(),
        floor(p.lat / 0.05).toInt()
    )

    /** Long key of the small grid cell (0.002 x 0.003 degrees) containing a point. */
    fun cellKey(point: GeoPoint): Long {
        // Example: lat 48.137 gives floor(24068.5) = 24068, and lon 11.575 gives floor(3858.33) =
        // 3858.
        val latCell = floor(point.lat / 0.002).toLong()
        val lonCell = floor(point.lon / 0.003).toLong()
        // The latitude index goes in the high 32 bits, and the longitude index is masked to the
        // low 32 bits so that a negative index does not set the high half through sign extension.
        return (latCell shl 32) xor (lonCell and 0xffffffffL)
    }

    /** POSTs an Overpass query to one server and returns the response body. */
    private fun post(url: String, query: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // Connect waits up to 8 s and reads up to 35 s, which is slightly longer than the 30 s
            // server timeout written into buildQuery's query.
            connection.connectTimeout = 8000
            connection.readTimeout = 35000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("User-Agent", "GarlaVia-Android")
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // The query is sent form-encoded as a single data field, UTF-8 percent-encoded.
            connection.outputStream.use {
                it.write(("data=" + URLEncoder.encode(query, "UTF-8")).toByteArray(Charsets.UTF_8))
            }
            // Any non-200 status becomes an exception, which queryAllServers counts as a failure
            // for this server.
            if (connection.responseCode != 200) {
                throw IllegalStateException("HTTP " + connection.responseCode)
            }
            return connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    /** Overpass query for all truck-relevant ways and nodes in the given cells. */
    fun buildQuery(cells: List<GridCell>): String {
        // JSON output with a 30 s server-side limit; everything after the opening parenthesis is
        // one union of statements.
        val sb = StringBuilder("[out:json][timeout:30];(")
        for (cell in cells) {
            // The bbox is south, west, north, east; for example, latIndex 962 and lonIndex 231
            // give (48.10000,11.55000,48.15000,11.60000). Locale.US forces dot decimals.
            val bbox = String.format(
                Locale.US, "(%.5f,%.5f,%.5f,%.5f)",
                cell.latIndex * 0.05, cell.lonIndex * 0.05, (cell.latIndex + 1) * 0.05, (cell.lonIndex + 1) * 0.05
            )
            // Matches ways that have any value on one of the listed limit keys; the key regex is
            // anchored so that only exact key names match.
            sb.append("way[highway][~\"^(maxheight|maxheight:physical|maxweight|maxweightrating|maxwidth|maxwidth:physical|maxlength|maxaxleload|hgv:conditional|maxweight:conditional)$\"~\".\"]" + bbox + ";")
            sb.append("way[highway][\"hgv\"~\"^(no|destination|delivery|agricultural)$\"]" + bbox + ";")
            sb.append("way[highway][\"goods\"=\"no\"]" + bbox + ";")
            sb.append("way[highway][~\"^(hazmat|hazmat:water)$\"~\"^no$\"]" + bbox + ";")
            // Height barriers and limit-tagged nodes are fetched as nodes, and parseElements gives
            // them point locations.
            sb.append("node[\"barrier\"=\"height_restrictor\"]" + bbox + ";")
            sb.append("node[~\"^(maxheight|maxheight:physical|maxweight|maxwidth)$\"~\".\"]" + bbox + ";")
        }
        // "out tags geom" returns inline way geometry, which parseElements requires for ways; "qt"
        // sorts the output by quadtile.
        return sb.append(");out tags geom qt;").toString()
    }

    /** Query all servers in parallel; first successful response wins. */
    suspend fun queryAllServers(query: String): String {
        // Completion only takes effect once, so the first successful body wins and later successes
        // are ignored.
        val result = CompletableDeferred<String>()
        // Counts failed servers, so the deferred fails only when every server has failed, carrying
        // the last exception.
        val failed = AtomicInteger(0)
        val scope = CoroutineScope(Dispatchers.IO)
        val jobs = SERVERS.map { server ->
            scope.launch {
                try {
                    // Each server gets its own IO coroutine, so a slow endpoint does not delay the
                    // others.
                    result.complete(post(server, query))
                } catch (t: Throwable) {
                    if (failed.incrementAndGet() == SERVERS.size) result.completeExceptionally(t)
                }
            }
        }
        try {
            // The await is limited to 40 s overall; past that, a timeout exception propagates to
            // the caller.
            return withTimeout(40_000L) { result.await() }
        } finally {
            // Runs on success, failure or timeout, so the remaining requests are cancelled once
            // the race is decided.
            jobs.forEach { it.cancel() }
        }
    }

    /** Reads restrictions back from their JSON form; entries with an unknown kind are skipped. */
    fun decodeRestrictions(json: String): List<RoadRestriction> {
        // Malformed JSON throws here. A missing lat or lon in an entry also throws below through
        // getDouble, rather than skipping that entry.
        val array = JSONArray(json)
        return (0 until array.length()).mapNotNull { idx ->
            val obj = array.optJSONObject(idx) ?: return@mapNotNull null
            // Kinds are stored by enum name, so renaming a RestrictionType constant makes older
            // stored entries be dropped.
            val kind = runCatching { RestrictionType.valueOf(obj.optString("kind")) }.getOrNull()
                ?: return@mapNotNull null
            // The way is stored as a flat lat/lon sequence.
            val way = obj.optJSONArray("way")?.let { arr ->
                (0 until arr.length() / 2).map { GeoPoint(arr.getDouble(it * 2), arr.getDouble(it * 2 + 1)) }
            }
            // A way array of odd length drops its trailing number; for example, [48.1, 11.5, 48.2]
            // yields one point.
            RoadRestriction(
                id = obj.optString("id"),
                location = GeoPoint(obj.getDouble("lat"), obj.getDouble("lon")),
                way = way,
                kind = kind,
                value = if (obj.has("value")) obj.optDouble("value").takeIf { !it.isNaN() } else null,
                text = obj.optString("text"),
                cond = obj.optString("cond"),
                oneway = obj.optBoolean("oneway"),
                name = obj.optString("name")
            )
        }
    }

    /** Writes restrictions to JSON, the way as a flat lat/lon sequence. */
    fun encodeRestrictions(list: List<RoadRestriction>): String {
        val array = JSONArray()
        for (r in list) {
            // Field names here must match the keys read by decodeRestrictions, so that the two
            // round-trip.
            val obj = JSONObject()
                .put("id", r.id)
                .put("lat", r.location.lat)
                .put("lon", r.location.lon)
                .put("kind", r.kind.name)
                .put("text", r.text)
                .put("cond", r.cond)
                .put("oneway", r.oneway)
                .put("name", r.name)
            // A null value is left out entirely, and decodeRestrictions maps a missing key back to
            // null.
            r.value?.let { obj.put("value", it) }
            r.way?.let { way ->
                val wayArr = JSONArray()
                // Each point is written as two numbers, lat then lon; for example, two points give
                // [48.1, 11.5, 48.2, 11.6].
                for (p in way) wayArr.put(p.lat).put(p.lon)
                obj.put("way", wayArr)
            }
            array.put(obj)
        }
        return array.toString()
    }

    // --------------------------------------------------------------- live-tag parsing
    /** Parses an Overpass response into road restrictions. */
    fun parseElements(json: String): List<RoadRestriction> {
        // Elements without tags or usable coordinates are skipped, and a reply with no elements
        // array yields an empty list.
        val root = JSONObject(json)
        val elements = root.optJSONArray("elements") ?: return emptyList()
        val out = mutableListOf<RoadRestriction>()
        for (idx in 0 until elements.length()) {
            val el = elements.optJSONObject(idx) ?: continue
            val tags = el.optJSONObject("tags") ?: continue
            val type = el.optString("type")
            val geomWay = type == "way"
            val fallbackIdSuffix = idx.toString()
            // The prefix keeps way and node ids apart, and the element index replaces a missing
            // OSM id; for example, way 123 gives "w123".
            val id = (if (geomWay) "w" else "n") + el.optString("id", fallbackIdSuffix)

            // Position: ways use the middle point of their inline geometry, nodes their own coordinates.
            val location: GeoPoint
            val way: MutableList<GeoPoint>?
            if (geomWay) {
                // Ways without inline geometry are skipped, which is why buildQuery requests
                // "geom".
                val geometryArr = el.optJSONArray("geometry") ?: continue
                val points = mutableListOf<GeoPoint>()
                for (g in 0 until geometryArr.length()) {
                    val pt = geometryArr.optJSONObject(g) ?: continue
                    val lat = pt.optDouble("lat")
                    val lon = pt.optDouble("lon")
                    if (!lat.isNaN() && !lon.isNaN()) points.add(GeoPoint(lat, lon))
                }
                if (points.isEmpty()) continue
                way = points
                // The location is the middle geometry point; for example, 5 points give index 2,
                // and 4 points also give index 2.
                location = points[points.size / 2]
            } else {
                val lat = el.optDouble("lat")
                val lon = el.optDouble("lon")
                if (lat.isNaN() || lon.isNaN()) continue
                location = GeoPoint(lat, lon)
                way = null
            }
            // Motorways and roundabouts count as one-way even without an explicit oneway=yes.
            val oneway = tagValue("oneway", tags) == "yes" ||
                tagValue("highway", tags) == "motorway" ||
                tagValue("junction", tags) == "roundabout"
            // The ref tag replaces an empty name, so an unnamed road can still show its road
            // number.
            val name = tagValue("name", tags).ifBlank { tagValue("ref", tags) }

            // Ids combine the element id and the kind name, so each element yields at most one
            // entry per kind from this helper.
            fun add(type: RestrictionType, value: Double?, text: String, cond: String = "") {
                out += RoadRestriction(
                    id = "$id-${type.name}",
                    location = location,
                    way = way,
                    kind = type,
                    value = value,
                    text = text,
                    cond = cond,
                    oneway = oneway,
                    name = name
                )
            }

            // Physical limits: the lowest value within a sane range wins, guarding against typo tags.
            val heightT: Double? = null
            // Example: maxheight=4.2 and maxheight:physical=4.0 give 4.0 with text
            // "maxheight:physical=4.0"; a typo such as maxheight=42 falls outside 1.5..7.0 and is
            // dropped.
            val height =
                listOf("maxheight", "maxheight:physical")
                    .mapNotNull { key -> parseLength(tagValue(key, tags))?.let { it to "$key=${tagValue(key, tags)}" } }
                    .filter { (h, _) -> h in 1.5..7.0 }
                    .minByOrNull { it.first }
            // A height_restrictor barrier with no usable height tag still yields a HEIGHT entry,
            // but it has no value, so severityOf reports it as INFO.
            if (height != null) add(RestrictionType.HEIGHT, height.first, height.second)
            else if (tagValue("barrier", tags) == "height_restrictor") {
                add(RestrictionType.HEIGHT, heightT, "barrier=height_restrictor")
            }
            // Weight keeps the lowest value in 0.5..100 t across both keys, so a stricter rating
            // overrides a looser maxweight.
            listOf("maxweight", "maxweightrating")
                .mapNotNull { key -> parseWeight(tagValue(key, tags))?.let { it to "$key=${tagValue(key, tags)}" } }
                .filter { (w, _) -> w in 0.5..100.0 }
                .minByOrNull { it.first }
                ?.let { (w, t) -> add(RestrictionType.WEIGHT, w, t) }
            // Width keeps the lowest of the two keys within 1.0..5.0 m.
            listOf("maxwidth", "maxwidth:physical")
                .mapNotNull { key -> parseLength(tagValue(key, tags))?.let { it to "$key=${tagValue(key, tags)}" } }
                .filter { (w, _) -> w in 1.0..5.0 }
                .minByOrNull { it.first }
                ?.let { (w, t) -> add(RestrictionType.WIDTH, w, t) }
            // Length and axle load use one key each, with ranges 2..40 m and 0.5..30 t.
            parseLength(tagValue("maxlength", tags))?.takeIf { it in 2.0..40.0 }
                ?.let { add(RestrictionType.LENGTH, it, "maxlength=${tagValue("maxlength", tags)}") }
            parseWeight(tagValue("maxaxleload", tags))?.takeIf { it in 0.5..30.0 }
                ?.let { add(RestrictionType.AXLE, it, "maxaxleload=${tagValue("maxaxleload", tags)}") }

            // A missing hgv tag reads as an empty string, so none of the hgv branches match.
            val hgv = tagValue("hgv", tags)
            when {
                hgv == "no" || hgv == "agricultural" ->
                    add(RestrictionType.NO_HGV, null, "hgv=$hgv")
                hgv == "destination" || hgv == "delivery" ->
                    add(RestrictionType.HGV_DESTINATION, null, "hgv=$hgv")
                // goods=no counts as NO_HGV only when hgv is absent, so an explicit hgv value
                // takes precedence.
                hgv.isBlank() && tagValue("goods", tags) == "no" ->
                    add(RestrictionType.NO_HGV, null, "goods=no")
            }
            when {
                // hazmat=no is checked first; hazmat:water=no is used only when the general tag
                // does not apply, so there is at most one HAZMAT entry.
                tagValue("hazmat", tags) == "no" ->
                    add(RestrictionType.HAZMAT, null, "hazmat=no")
                tagValue("hazmat:water", tags) == "no" ->
                    add(RestrictionType.HAZMAT, null, "hazmat:water=no")
            }
            // The condition text is stored verbatim in cond, with no value; the conditional-weight
            // entry below uses the id suffix CONDW, so both can exist on the same element.
            tagValue("hgv:conditional", tags).takeIf { it.isNotBlank() }?.let { cond ->
                add(RestrictionType.CONDITIONAL, null, "hgv:conditional", cond)
            }
            // Conditional weights: surface as info with the condition text.
            tagValue("maxweight:conditional", tags).takeIf { it.isNotBlank() }?.let { c ->
                out += RoadRestriction(
                    id = "$id-CONDW",
                    location = location,
                    way = way,
                    kind = RestrictionType.CONDITIONAL,
                    value = parseWeight(c.substringBefore("@"))?.takeIf { w -> w in 0.5..100.0 },
                    text = "maxweight:conditional",
                    cond = c,
                    oneway = oneway,
                    name = name
                )
            }
        }
        return out
    }

    /**
     * Missing keys come back as an empty string, which the parsers treat as a no-limit value.
     */
    private fun tagValue(key: String, tags: JSONObject): String = tags.optString(key).trim()

    /** "45" / "4 m" / "13' 6''" / "13'6\"" -> metres. */
    fun parseLength(raw: String): Double? {
        val s = raw.trim().lowercase()
        // Matching happens after trim and lowercase, so "None" and " none " are both treated as no
        // limit.
        if (s in NO_LIMIT_VALUES) return null
        // Feet-inches forms first.
        val feetInches = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*'\\s*(?:(\\d+(?:\\.\\d+)?)\\s*(?:\"|''|in)?)?").matcher(s)
        // find() is unanchored: the first feet form anywhere in the text is used. For example, 13'
        // 6" gives 13*0.3048 + 6*0.0254 = 4.1148 m.
        if (feetInches.find()) {
            val feet = feetInches.group(1)?.toDoubleOrNull() ?: return null
            val inches = feetInches.group(2)?.toDoubleOrNull() ?: 0.0
            // Missing inches count as 0, so 14' gives 4.2672 m.
            return feet * 0.3048 + inches * 0.0254
        }
        // "cm" and "mm" come before "m" in the alternation, so "350 cm" is read as centimetres and
        // not metres.
        val match = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*(cm|mm|m|ft|feet)?").matcher(s)
        if (!match.find()) return null
        // A decimal comma is accepted; for example, "4,2 m" gives 4.2.
        val value = match.group(1)?.replace(',', '.')?.toDoubleOrNull() ?: return null
        return when (match.group(2)) {
            "cm" -> value / 100.0
            "mm" -> value / 1000.0
            "ft", "feet" -> value * 0.3048
            else -> value // bare numbers are metres
        }
    }

    /** "7.5" / "7.5t" / "16 st" -> tonnes. */
    fun parseWeight(raw: String): Double? {
        val s = raw.trim().lowercase()
        if (s in NO_LIMIT_VALUES) return null
        // Example: "3500 kg" gives 3.5 t, and "16 st" gives 16*0.907185 ≈ 14.51 t. A bare number
        // or "t" is taken as tonnes.
        val match = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*(kg|t|st|lbs?)?").matcher(s)
        if (!match.find()) return null
        val value = match.group(1)?.replace(',', '.')?.toDoubleOrNull() ?: return null
        // "lbs?" matches both lb and lbs, and both branches use the same factor.
        return when (match.group(2)) {
            "kg" -> value / 1000.0
            "st" -> value * 0.907185
            "lb", "lbs" -> value * 0.000453592
            else -> value
        }
    }

    // ---------------------------------------------------------------------- rendering
    /** How severe a restriction is for *this* vehicle (drives the marker colour). */
    fun severityFor(restriction: RoadRestriction, profile: VehicleProfile): Severity {
        val limit = restriction.value
        // Kinds without a vehicle dimension get 0.0, which severityOf would treat as INFO.
        val vehicle = when (restriction.kind) {
            RestrictionType.HEIGHT -> profile.height
            RestrictionType.WEIGHT -> profile.weight
            RestrictionType.WIDTH -> profile.width
            RestrictionType.LENGTH -> profile.length
            RestrictionType.AXLE -> profile.axleLoad
            else -> 0.0
        }
        return when (restriction.kind) {
            // The margin is 0.1 for metre limits and 0.5 for tonne limits. This when has no else
            // branch, so any new RestrictionType constant must be handled here.
            RestrictionType.HEIGHT, RestrictionType.WIDTH, RestrictionType.LENGTH,
            RestrictionType.WEIGHT, RestrictionType.AXLE -> severityOf(vehicle, limit, if (restriction.kind == RestrictionType.HEIGHT || restriction.kind == RestrictionType.WIDTH || restriction.kind == RestrictionType.LENGTH) 0.1 else 0.5)
            RestrictionType.NO_HGV, RestrictionType.HGV_DESTINATION, RestrictionType.HAZMAT -> {
                // A profile counts as heavy only for the type strings "lkw" or "wohnmobil" above
                // 3.5 t weight; any other type always gets INFO for these kinds.
                val profileIsHeavy = (profile.type == "lkw" || profile.type == "wohnmobil") && profile.weight > 3.5
                when (restriction.kind) {
                    RestrictionType.NO_HGV -> if (profileIsHeavy) Severity.VIOLATION else Severity.INFO
                    RestrictionType.HGV_DESTINATION -> if (profileIsHeavy) Severity.CLOSE else Severity.INFO
                    RestrictionType.HAZMAT -> if (profile.hazmat) Severity.VIOLATION else Severity.INFO
                    else -> Severity.INFO
                }
            }
            RestrictionType.CONDITIONAL -> Severity.INFO
        }
    }

    /**
     * Example with a 4.05 m limit and 0.1 margin: a 4.1 m vehicle is VIOLATION, a 4.0 m vehicle is
     * CLOSE since 4.0 > 3.95, and a 3.9 m vehicle is INFO.
     */
    private fun severityOf(vehicle: Double, limit: Double?, margin: Double): Severity {
        // An unknown limit, or a vehicle dimension of zero or less, cannot be compared, so it is
        // reported as INFO.
        if (limit == null || vehicle <= 0.0) return Severity.INFO
        return when {
            // The 1e-6 tolerance keeps a vehicle exactly at the limit, such as 4.0 at 4.0, from
            // counting as a violation after rounding.
            vehicle > limit + 1e-6 -> Severity.VIOLATION
            vehicle > limit - margin -> Severity.CLOSE
            else -> Severity.INFO
        }
    }

    /** Round badge (rectangle for hazmat) with a value/icon label, colour-coded by severity. */
    fun createMarker(activity: MainActivity, restriction: RoadRestriction, severity: Severity, sizeDp: Int): Bitmap {
        val type = restriction.kind
        // At least 16 px.
        val sizePx = max(16, (sizeDp * activity.resources.displayMetrics.density).toInt())
        val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The ring colour is red, orange or grey for the three severities.
        val ring = when (severity) {
            Severity.VIOLATION -> Color.parseColor("#D32F2F")
            Severity.CLOSE -> Color.parseColor("#F57C00")
            Severity.INFO -> Color.parseColor("#8A8F96")
        }
        // Hazmat gets an orange rectangle instead of the round sign so it's glanceable at speed.
        val label = labelFor(restriction)
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.CENTER
        }
        // The hazmat badge is a rectangle spanning 6–94% of the width and 20–80% of the height.
        if (type == RestrictionType.HAZMAT) {
            val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF9800") }
            val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.BLACK
                style = Paint.Style.STROKE
                strokeWidth = sizePx * 0.07f
            }
            // The black stroke is drawn after the fill so that the border stays visible on the
            // fill's edge.
            val rect = RectF(sizePx * 0.06f, sizePx * 0.20f, sizePx * 0.94f, sizePx * 0.80f)
            canvas.drawRect(rect, fill)
            canvas.drawRect(rect, stroke)
            // Scale text to fit width
            val maxW = sizePx * 0.78f
            textPaint.textSize = sizePx * 0.32f
            val mw = textPaint.measureText(label)
            // Text shrinks to fit, e.g. size 64 gives text 20.48 px; a label measuring 60 px
            // against a 49.92 px limit becomes 20.48*49.92/60 ≈ 17.04 px.
            if (mw > maxW) textPaint.textSize = sizePx * 0.32f * (maxW / mw)
            // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
            // vertically on the midpoint.
            val base = sizePx / 2f - (textPaint.ascent() + textPaint.descent()) / 2
            canvas.drawText(label, sizePx / 2f, base, textPaint)
            // INFO hazmat badges get no outer ring, and the ring is drawn slightly outside the
            // black border.
            if (severity != Severity.INFO) {
                val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = ring
                    style = Paint.Style.STROKE
                    strokeWidth = sizePx * 0.06f
                }
                canvas.drawRect(RectF(sizePx * 0.02f, sizePx * 0.16f, sizePx * 0.98f, sizePx * 0.84f), ringPaint)
            }
        } else {
            val cx = sizePx / 2f
            val cy = sizePx / 2f
            // The radius is one pixel short of half the size, so antialiased edges are not clipped
            // at the bitmap border.
            val radius = sizePx / 2f - 1
            val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
            canvas.drawCircle(cx, cy, radius, fill)
            val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = ring
                style = Paint.Style.STROKE
                strokeWidth = sizePx * 0.15f
            }
            // The stroke is centred on radius minus 0.075*size, so the 0.15*size ring lies fully
            // inside the white disc.
            canvas.drawCircle(cx, cy, radius - sizePx * 0.075f, ringPaint)
            val maxW = sizePx * 0.6f
            textPaint.textSize = sizePx * 0.30f
            val mw = textPaint.measureText(label)
            // The round badge allows text up to 60% of the size, starting at 30% of the size as
            // the text height.
            if (mw > maxW) textPaint.textSize = sizePx * 0.30f * (maxW / mw)
            val base = cy - (textPaint.ascent() + textPaint.descent()) / 2
            canvas.drawText(label, cx, base, textPaint)
            // The destination-only dot sits at 80% of the height, below the centred label.
            if (type == RestrictionType.HGV_DESTINATION) {
                // small "dest only" mark
                val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#1565C0") }
                canvas.drawCircle(cx, sizePx * 0.8f, sizePx * 0.06f, dot)
            }
        }
        return bitmap
    }

    /**
     * Missing values fall back to the bare unit. The result is decided by kind, with no else
     * branch, so each new RestrictionType needs a label here.
     */
    fun labelFor(restriction: RoadRestriction): String {
        val value = restriction.value
        return when (restriction.kind) {
            RestrictionType.HEIGHT, RestrictionType.WIDTH, RestrictionType.LENGTH ->
                value?.let { "${formatNumber(it)} m" } ?: "m"
            RestrictionType.WEIGHT, RestrictionType.AXLE ->
                value?.let { "${formatNumber(it)} t" } ?: "t"
            RestrictionType.NO_HGV, RestrictionType.HGV_DESTINATION -> "LKW"
            RestrictionType.HAZMAT -> Strings.translate("Gefahrgut")
            // Conditional entries show the weight with an asterisk when one was parsed from
            // maxweight:conditional, and otherwise show the truck label with an asterisk.
            RestrictionType.CONDITIONAL -> value?.let { "${formatNumber(it)} t*" } ?: "LKW*"
        }
    }

    private fun formatNumber(value: Double): String {
        // The German locale gives a decimal comma; trailing zeros and then a bare comma are
        // stripped, so 7.5 gives "7,5" and 10.0 gives "10" because trimming stops at the comma.
        val formatted = String.format(Locale.GERMANY, "%.2f", value).trimEnd('0').trimEnd(',')
        return formatted
    }
}
