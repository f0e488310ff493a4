/*
 * Turns map data, server responses and locally stored entries into Place lists for a site search,
 * and matches free-text queries against them. fetchOverpass races postQuery against every OVERPASS
 * server with a query from buildOverpassQuery, and parseOverpassElements turns such JSON into
 * deduplicated, sorted places, with classify choosing each PlaceType. Search text can go through
 * cityQuery, which picks the HALLEN site with the most matching words and strips those words out.
 * matchesPlace and matchesLoadingTerm compare normalized query parts with names, notes, number
 * ranges and ALIASE. All lookup tables are read-only lists and maps held by the object.
 */
package unnamed

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject

object PlaceParser {

    /** Prueft, ob ein Eintrag zum Suchbegriff passt: jedes Wort muss im Namen/Notiz, als Alias oder als Nummer vorkommen. */
    fun matchesPlace(p: Place, query: String): Boolean {
        // Both the query and the searchable text pass through normalize, so a query like "Halle12"
        // and a name like "halle 12" split into the same parts.
        val n = normalize(query)
        // An empty or blank query matches every place.
        if (n.isBlank()) return true
        val searchable = normalize("${p.name} ${p.note}")
        val parts = searchable.split(*charArrayOf()).filter { !it.isBlank() }
        // Nummernbereiche aus dem Namen, gegen die Zahlen im Suchbegriff geprueft werden
        val ranges = Regex("").findAll(p.name)
            .mapNotNull { m ->
                val from = m.groupValues.getOrNull(1)?.toIntOrNull()
                val to = m.groupValues.getOrNull(2)?.toIntOrNull()
                if (from != null && to != null) from..to else null
            }
            .toList()
        // Every query part must be found; the first part that matches nothing ends the check with
        // false.
        for (word in n.split(*charArrayOf()).filter { !it.isBlank() }) {
            // Numeric parts are compared exactly, so "3" does not match inside "13", while text
            // parts may match anywhere as substrings.
            val number = word.toIntOrNull()
            if (number != null) {
                if (parts.any { it == word }) continue
                // A number inside any range taken from the name also counts, so a range of 1..10
                // satisfies the query part "7".
                if (ranges.any { number in it }) continue
            } else {
                if (searchable.contains(word)) continue
                // Text not found directly can still match through one of the alias terms listed
                // for that word.
                val aliases = ALIASE[word]
                if (aliases != null && aliases.any { searchable.contains(it) }) continue
            }
            return false
        }
        return true
    }

    /** OSM-JSON rein, sortierte Ortsliste raus; ohne Netzzugriff. */
    fun parseOverpassElements(json: String): List<Place> {
        // A body without an "elements" array yields an empty list, while malformed JSON throws
        // from the JSONObject constructor.
        val elements = JSONObject(json).optJSONArray("elements") ?: return emptyList()
        val out = ArrayList<Place>()
        for (i in 0 until elements.length()) {
            val e = elements.getJSONObject(i)
            val tags = e.optJSONObject("tags") ?: continue        // Elemente ohne Tags werden uebersprungen
            val center = e.optJSONObject("center")
            // Elements that come with a "center" object take their coordinates from it; otherwise
            // their own lat/lon are used, and org.json returns NaN for missing keys.
            val lat = center?.optDouble("lat") ?: e.optDouble("lat")
            val lon = center?.optDouble("lon") ?: e.optDouble("lon")
            // Elements without usable coordinates are dropped here.
            if (lat.isNaN() || lon.isNaN()) continue

            // A blank "name" falls back to "name:de"; optTrimmed returns an empty string for
            // missing keys, so these values are never null.
            val name = optTrimmed("name", tags).ifBlank { optTrimmed("name:de", tags) }
            val ref = optTrimmed("ref", tags)
            // A door tagged "loadingdock" is passed on as a barrier value so that classify treats
            // it as a ramp.
            val barrier = tags.optString("barrier").ifBlank {
                if (tags.optString("door") == "loadingdock") "loadingdock" else "" }
            val entrance = tags.optString("entrance")
            val gate = tags.optString("")
            val amenity = tags.optString("amenity")
            val building = tags.optString("building")
            val landuse = tags.optString("landuse")
            val nameL = name.lowercase(Locale.GERMANY)
            val kind = classify(barrier, entrance, gate, amenity, building, landuse, nameL)
            // Example: name "Halle 5" with ref "5" stays "Halle 5" because the name already holds
            // the ref, while ref "7" would give "Halle 5 (7)".
            val display = when {
                name.isNotBlank() && ref.isNotBlank() && !name.contains(ref) -> "$name ($ref)"
                name.isNotBlank() -> name
                ref.isNotBlank() && kind == PlaceType.GATE -> Strings.tr("", ref)
                ref.isNotBlank() -> Strings.tr("Gebäude {0}", ref)
                kind == PlaceType.WEIGH -> Strings.tr("LKW-Waage")
                kind == PlaceType.PARKING -> Strings.tr("LKW-Parkplatz")
                kind == PlaceType.LOAD -> Strings.tr("Laderampe")
                else -> continue                                  // ohne Name, Ref und LKW-Merkmal: ueberspringen
            }
            // Operator, street with house number and description are joined after dropping blank
            // values and duplicates.
            val details = listOf(
                optTrimmed("operator", tags),
                optTrimmed("addr:street", tags).let { street -> if (street.isBlank()) "" else "$street ${optTrimmed("addr:housenumber", tags)}".trim() },
                optTrimmed("description", tags),
            ).filter { it.isNotBlank() }.distinct().joinToString("")
            // Places from map data are created with the last flag false, unlike the stored entries
            // read in parsePlacesJson and loadSavedPlaces.
            out += Place(display, kind, GeoPoint(lat, lon), details, false)
        }
        // Doppelte Eintraege (gleicher Name, weniger als 60 m entfernt) verwerfen
        return out
            .fold(mutableListOf<Place>()) { acc, place ->
                if (acc.none { it.name.equals(place.name, ignoreCase = true) && GeoMath.distanceMeters(it.location, place.location) < 60.0 }) acc.add(place)
                // The first place kept for a name wins, so list order decides which duplicate
                // survives; the check compares each new place with all kept ones.
                acc
            }
            .sortedWith(compareBy({ it.kind }, { it.name }))
    }

    /**
     * The order of the when branches sets priority: weighing first, then loading, gate, parking,
     * building, area and the hall name words.
     */
    private fun classify(
        barrier: String, entrance: String, gate: String, amenity: String,
        building: String, landuse: String, nameL: String,
    ): PlaceType {
        // Example: barrier "gate" with the name "rampe 3" counts as a ramp, so the element becomes
        // LOAD before the gate branch is reached.
        val ramp = amenity == "loading_dock" || barrier == "loadingdock" ||
            nameL.contains(Regex("lade|verlade|versand|abfertigung|rampe|beladung|entladung|warenannahme|wareneingang|warenausgang"))
        return when {
            gate == "weighbridge" || amenity == "weighbridge" || nameL.contains(Regex("")) -> PlaceType.WEIGH
            ramp -> PlaceType.LOAD
            // Any non-blank entrance or barrier value makes a gate, so every barrier that is not a
            // loading dock ends here.
            entrance.isNotBlank() || barrier.isNotBlank() ||
                nameL.contains(Regex("(^|\\s)(tor|werkstor|pforte|wache|anmeldung)(\\s|\\d|$)")) -> PlaceType.GATE
            amenity == "parking" -> PlaceType.PARKING
            // Any building tag outranks area and name checks, giving HALL.
            building.isNotBlank() -> PlaceType.HALL
            landuse.isNotBlank() || gate == "works" ||
                nameL.contains(Regex("walzwerk|bandwerk|hochofen|kokerei|sinter|stahlwerk|beschichtung|verzink|grobblech|kraftwerk")) -> PlaceType.AREA
            nameL.contains(Regex("halle|rampe|lager|verladung")) -> PlaceType.HALL
            else -> PlaceType.OTHER
        }
    }

    /** /places-JSON -> Liste gespeicherter Eintraege, Ersteller als Zusatz in der Notiz. */
    fun parsePlacesJson(body: String): List<Place> =
        JSONObject(body).optJSONArray("places")?.let { a ->
            (0 until a.length()).mapNotNull { i ->
                val o = a.optJSONObject(i) ?: return@mapNotNull null
                // The creator's name goes into the note text; the place itself keeps no separate
                // field for it.
                val by = o.optString("created_by")
                // A missing kind defaults to "LOAD", and an unknown kind makes valueOf throw,
                // which runCatching also turns into LOAD; missing coordinates become NaN.
                Place(
                    o.optString("name"),
                    runCatching { PlaceType.valueOf(o.optString("kind", "LOAD")) }.getOrDefault(PlaceType.LOAD),
                    GeoPoint(o.optDouble("lat"), o.optDouble("lon")),
                    listOf(
                        o.optString("note"),
                        if (by.isBlank()) "" else Strings.tr("gespeichert von {0}", by),
                    ).filter { it.isNotBlank() }.joinToString(""),
                    true,
                )
            }
        } ?: emptyList()

    /** Lokal gespeicherte Eintraege aus den SharedPreferences. */
    fun loadSavedPlaces(ctx: Context): ArrayList<Place> {
        // Reads the "places" key of the "werk" preferences, falling back to an empty array text.
        val raw = ctx.getSharedPreferences("werk", Context.MODE_PRIVATE).getString("places", "[]") ?: "[]"
        // Stored text that does not parse is treated as an empty list instead of failing.
        val array = try {
            JSONArray(raw)
        } catch (e: Exception) {
            JSONArray()
        }
        val list = ArrayList<Place>()
        for (i in 0 until array.length()) {
            // Array items that are not objects are skipped.
            val o = array.optJSONObject(i) ?: continue
            val kind = runCatching { PlaceType.valueOf(o.optString("kind", "LOAD")) }.getOrDefault(PlaceType.LOAD)
            list.add(Place(o.optString("name"), kind, GeoPoint(o.optDouble("lat"), o.optDouble("lon")), o.optString("note"), true))
        }
        return list
    }

    /** Bekannte Werke: Name, Ort, Mittelpunkt, grober Radius in Metern, Aliase. */
    val HALLEN = listOf(
        WorksSite("thyssenkrupp Steel (Bruckhausen, Beeckerwerth, Schwelgern)", "Duisburg", 51.49, 6.725, 4800,
            listOf("", "tkse", "thyssen", "thyssenkrupp", "bruckhausen", "beeckerwerth", "schwelgern", "hamborn")),
        WorksSite("thyssenkrupp Steel Hüttenheim (Grobblech, Tor 9)", "Duisburg-Hüttenheim", 51.362, 6.735, 2500,
            listOf("hüttenheim", "huettenheim", "grobblech")),
        WorksSite("thyssenkrupp Steel Bochum (Essener Straße)", "Bochum", 51.476, 7.168, 1800,
            listOf("thyssen bochum", "tks bochum", "tkse bochum")),
        WorksSite("thyssenkrupp Steel Bochum (Innenstadt)", "Bochum", 51.488, 7.247, 1500,
            listOf("thyssen bochum", "tks bochum")),
        WorksSite("thyssenkrupp Steel Westfalenhütte", "Dortmund", 51.535, 7.492, 2500,
            listOf("westfalenhütte", "westfalenhuette", "thyssen dortmund", "tks dortmund")),
        WorksSite("thyssenkrupp Electrical Steel", "Gelsenkirchen", 51.524, 7.083, 1500,
            listOf("thyssen gelsenkirchen", "electrical steel")),
        WorksSite("thyssenkrupp Steel Kreuztal-Eichen", "", 50.973, 7.977, 1500, listOf("", "eichen")),
        WorksSite("thyssenkrupp Steel Ferndorf", "", 50.957, 8.02, 1500, listOf("thyssen ferndorf", "ferndorf")),
        WorksSite("thyssenkrupp Steel Finnentrop", "Finnentrop", 51.167, 7.97, 1500, listOf("thyssen finnentrop")),
        WorksSite("thyssenkrupp Hohenlimburg", "Hagen-Hohenlimburg", 51.347, 7.583, 1500,
            listOf("hohenlimburg", "thyssen hagen", "precision steel")),
        WorksSite("thyssenkrupp Rasselstein", "Andernach", 50.435, 7.43, 2000,
            listOf("rasselstein", "thyssen andernach", "weißblech")),
        WorksSite("HKM Hüttenwerke Krupp Mannesmann", "Duisburg-Huckingen", 51.365, 6.73, 3000,
            listOf("", "huckingen")),
        WorksSite("duisport Hafen / logport", "Duisburg", 51.45, 6.735, 3500, emptyList()),
        WorksSite("Salzgitter Flachstahl", "Salzgitter", 52.17, 10.39, 4000, listOf("", "szag", "watenstedt")),
        WorksSite("Peiner Träger", "Peine", 52.31, 10.24, 2500, emptyList()),
        WorksSite("ArcelorMittal", "Bremen", 53.125, 8.69, 3500, listOf("", "hütte bremen")),
        WorksSite("ArcelorMittal", "Eisenhüttenstadt", 52.155, 14.625, 3500, emptyList()),
        WorksSite("Dillinger Hütte", "Dillingen/Saar", 49.345, 6.715, 2500, emptyList()),
        WorksSite("Saarstahl", "Völklingen", 49.245, 6.845, 2500, emptyList()),
        WorksSite("BASF", "Ludwigshafen", 49.515, 8.425, 3500, listOf("basf")),
        WorksSite("Chempark", "Leverkusen", 51.02, 6.985, 2500, emptyList()),
        WorksSite("Chempark", "Dormagen", 51.075, 6.83, 2500, emptyList()),
        WorksSite("Chempark", "Krefeld-Uerdingen", 51.35, 6.66, 2500, emptyList()),
        WorksSite("Chemiepark", "Marl", 51.685, 7.095, 2500, emptyList()),
        WorksSite("InfraLeuna", "Leuna", 51.315, 12.015, 3000, emptyList()),
        WorksSite("Volkswagen", "", 52.43, 10.77, 3000, listOf("")),
        WorksSite("Mercedes-Benz", "Sindelfingen", 48.7, 8.99, 2500, emptyList()),
        WorksSite("", "Dingolfing", 48.635, 12.52, 2500, emptyList()),
        WorksSite("Ford", "", 51.0, 6.955, 2500, emptyList()),
        WorksSite("Hafen Hamburg (Waltershof, Altenwerder)", "Hamburg", 53.515, 9.925, 4000, emptyList()),
        WorksSite("Containerterminal", "Bremerhaven", 53.585, 8.535, 3000, emptyList()),
    )

    // Overpass-Server: alle werden parallel angefragt, die erste Antwort zaehlt.
    val OVERPASS = listOf(
        "https://overpass-api.de/api/interpreter",
        "https://overpass.private.coffee/api/interpreter",
        "https://overpass.kumi.systems/api/interpreter",
    )

    val CACHE = LinkedHashMap<String, List<Place>?>()

    /** POST der Overpass-Abfrage an einen Server; liefert den Antworttext. */
    fun postQuery(url: String, query: String): String {
        // The connection is closed in the finally block whether the request succeeds or throws.
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            // Connect and read timeouts are 8 s and 30 s, both below the 35 s overall wait in
            // fetchOverpass.
            conn.connectTimeout = 8000
            conn.readTimeout = 30000
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("User-Agent", "GarlaVia-Android")
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // The query is sent form-encoded as the single field "data".
            conn.outputStream.use { it.write(("data=" + URLEncoder.encode(query, "UTF-8")).toByteArray(Charsets.UTF_8)) }
            // Any status other than 200 throws, so fetchOverpass counts it as a failed server,
            // just like network errors.
            if (conn.responseCode != 200) {
                throw IllegalStateException("HTTP " + conn.responseCode)
            }
            return conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }

    /** Fragt alle Overpass-Server gleichzeitig ab; die erste erfolgreiche Antwort gewinnt, die uebrigen werden abgebrochen. */
    suspend fun fetchOverpass(query: String): String? {
        // CompletableDeferred.complete only takes effect on the first call, so later answers from
        // slower servers are ignored.
        val result = CompletableDeferred<String?>()
        // Counts failed servers; once it reaches OVERPASS.size, the result is completed with null
        // so the caller does not wait for the timeout.
        val failures = AtomicInteger(0)
        // Requests run on the IO dispatcher in a separate scope, so they are not children of the
        // caller's coroutine.
        val scope = CoroutineScope(Dispatchers.IO)
        val jobs = OVERPASS.map { url ->
            scope.launch {
                try {
                    result.complete(postQuery(url, query))
                } catch (e: Exception) {
                    if (failures.incrementAndGet() == OVERPASS.size) result.complete(null)
                }
            }
        }
        try {
            // Returns null if neither an answer nor the last failure arrives within 35 s.
            return withTimeoutOrNull(35_000L) { result.await() }
        } finally {
            // Cancels the remaining requests after a win, a timeout or cancellation of the caller.
            jobs.forEach { it.cancel() }
        }
    }

    /** Overpass-Abfrage aus der Vorlage in den Assets, mit Bounding-Box um den Mittelpunkt. */
    fun buildOverpassQuery(ctx: Context, center: GeoPoint, radius: Int): String {
        val r = radius.toDouble()
        // One degree of latitude is taken as about 111320 m; a radius of 1500 m gives about
        // 0.01347 degrees.
        val dLat = r / 111320.0
        // Longitude degrees shrink with the cosine of the latitude; at latitude 51.49, 1500 m
        // gives about 1500 / (0.6228 × 111320), roughly 0.02164 degrees.
        val dLon = r / (Math.cos(Math.toRadians(center.lat)) * 111320.0)
        val bbox = String.format(
            Locale.US, "",
            center.lat - dLat, center.lon - dLon, center.lat + dLat, center.lon + dLon,
        )
        // The query template comes from the asset werke_query.txt and must contain the {bbox} and
        // {timeout} placeholders.
        val template = ctx.assets.open("werke_query.txt").bufferedReader(Charsets.UTF_8).use { it.readText() }
        return template.replace("{bbox}", bbox).replace("{timeout}", "25")
    }

    /**
     * Inserts a space at each boundary between a letter and a digit, so "Tor9" becomes "tor 9" and
     * "halle12b" becomes "halle 12 b".
     */
    fun normalize(s: String) = s.lowercase(Locale.GERMANY)
        .replace(Regex("(?<=[a-zäöüß])(?=\\d)|(?<=\\d)(?=[a-zäöüß])"), " ")
        .replace(Regex(""), " ")
        .trim()

    /** Prueft, ob der Suchbegriff einen Werksteil-Alias oder ein typisches Ortswort (Tor, Halle, Rampe ...) enthaelt. */
    fun matchesLoadingTerm(q: String): Boolean {
        val n = normalize(q)
        // Any query part equal to an ALIASE key counts as a place term on its own.
        if (n.split(*charArrayOf()).any { it in ALIASE.keys }) return true
        // Words count only as whole parts bounded by spaces or the string ends, so "werkstor 3"
        // matches but "torweg" does not.
        return Regex("(^| )(tor|halle|pforte|waage|rampe|lager|kai|pier|ladestelle|werkstor|anmeldung)( |$)").containsMatchIn(n)
    }

    /** Erkennt ein bekanntes Werk im Suchbegriff; liefert das Werk und den Restbegriff ohne Werks- und Ortsnamen. */
    fun cityQuery(query: String): Pair<WorksSite?, String> {
        var res = query.trim()
        val c = res.lowercase(Locale.GERMANY)
        var best: WorksSite? = null
        var bestHits = 0
        // The site that the most of its words and aliases name wins; on a tie the first one.
        for (marke in HALLEN) {
            val worte = (marke.city.split(*charArrayOf()) + marke.name.split(*charArrayOf()))
                .map { it.lowercase(Locale.GERMANY) }
                .filter { it.length >= 4 }
            // City and name words of four or more letters count as plain substrings of the
            // lower-cased query, and each alias adds one hit if its pattern matches.
            val hits = worte.count { it in c } +
                marke.literals.count { v -> Regex("" + Regex.escape(v) + "").containsMatchIn(c) }
            // A site must beat the current best strictly, so on equal hits the earlier HALLEN
            // entry stays, and with zero hits no site is chosen.
            if (hits > bestHits) { best = marke; bestHits = hits }
        }
        // Without a matching site the query is returned only trimmed.
        val site = best ?: return Pair(null, res)

        // Werks-, Orts- und Aliasnamen aus dem Suchbegriff entfernen
        val worte = (site.city.split(*charArrayOf()) + site.name.split(*charArrayOf())).filter { it.length >= 4 }
        // The removal repeats the same word filter as the scoring, case-insensitively, replacing
        // each hit with a space.
        for (wort in worte) res = Regex(Regex.escape(wort), RegexOption.IGNORE_CASE).replace(res, " ")
        for (literal in site.literals) res = Regex("" + Regex.escape(literal) + "", RegexOption.IGNORE_CASE).replace(res, " ")
        res = Regex("").replace(res, " ")
        // The remainder is trimmed and may be empty when the query named only the site.
        return Pair(site, res.trim())
    }

    /** Naechstes bekanntes Werk, in dessen Radius (plus 2 km) der Punkt liegt. */
    fun findNearestPlant(p: GeoPoint?): WorksSite? {
        // A null position has no nearest site.
        val pos = p ?: return null
        // The 2 km margin extends each radius; a site with radius 1500 m still matches a point
        // 3000 m from its center, because 3000 ≤ 3500.
        return HALLEN
            .filter { GeoMath.distanceMeters(it.center, pos) <= it.radius + 2_000 }
            .minByOrNull { GeoMath.distanceMeters(it.center, pos) }
    }

    fun optTrimmed(s: String, obj: JSONObject): String {
        // org.json returns an empty string for a missing key, so the result is never null.
        val s1 = obj.optString(s)
        return s1.trim()
    }

    /** Werksteil-Aliase: Suchwort -> Begriffe, die in Name oder Notiz vorkommen duerfen. */
    val ALIASE: Map<String, List<String>> = mapOf(
        "" to listOf("kaltwalzwerk", "kaltband", "cold strip", "tako"),
        "" to listOf("warmbandwerk", "warmband", "hot strip"),
        "ww" to listOf("warmwalzwerk", "warmband", "hot strip"),
        "" to listOf("hochofen", "blast furnace"),
        "" to listOf("stahlwerk", ""),
        "" to listOf("oxygenstahlwerk", "stahlwerk", ""),
        "" to listOf("feuerbeschichtung", "", "feuerverzink"),
        "" to listOf("feuerverzink", ""),
        "" to listOf("elektrolytisch", "electrolytic"),
        "" to listOf("bandbeschichtung", "coil coating"),
        "" to listOf("grobblech", "heavy plate"),
        "" to listOf("gießwalzanlage", "giesswalz", "casting"),
        "" to listOf("eingangswaage", "waage"),
        "" to listOf("", "truck"),
    )
}
