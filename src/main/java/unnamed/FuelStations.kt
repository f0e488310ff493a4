/*
 * Looks up fuel stations and prices and turns each source's JSON into FuelStation objects.
 * fetchStations builds an Overpass query around a point and gets the answer from
 * runOverpassQueries, which races every endpoint through postRequest. query asks the Austrian
 * E-Control API through getJson for stations with the price of one fuel sort. fetchWithTimeout
 * wraps any such fetch with a 12 s limit and turns failures into a label-prefixed message. The
 * remaining helpers parse tolerant JSON values, build keys for the shared in-memory cache map and
 * derive a wait time from a timestamp in shared preferences.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject
import unnamed.Strings.tr
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger

/** Tankstellen-Abruf (Overpass) und Hilfsfunktionen für die Preisquellen. */
object FuelStations {
    /**
     * runOverpassQueries starts one request per entry, and it treats the lookup as failed only
     * when the failure count reaches the size of this list.
     */
    val overpassEndpoints = listOf(
        "https://overpass-api.de/api/interpreter",
        "https://overpass.private.coffee/api/interpreter",
        "https://overpass.kumi.systems/api/interpreter"
    )

    // In-Memory-Zwischenspeicher (Cache-Key → Liste).
    val cache = mutableMapOf<String, PriceRequest>()

    /**
     * Führt [fetch] im IO-Dispatcher mit 12 s Zeitlimit aus. Liefert die Liste oder eine
     * Fehlermeldung mit vorangestelltem [label].
     */
    suspend fun <T> fetchWithTimeout(label: String, fetch: suspend () -> List<T>?): Pair<List<T>?, String?> {
        // The async runs in a new scope that is not tied to the caller, so the code below cancels
        // it itself on timeout and on cancellation; otherwise fetch would keep running.
        val deferred = CoroutineScope(Dispatchers.IO).async { fetch() }
        return try {
            // A null result covers two cases: the 12 s limit expired, or fetch itself returned
            // null. Both are reported as no answer.
            val list = withTimeoutOrNull(12_000) { deferred.await() }
            if (list == null) {
                deferred.cancel()
                Pair(null, tr("{0}: keine Antwort", label))
            } else {
                Pair(list, null)
            }
        } catch (e: TimeoutCancellationException) {
            // This clause must stay before the CancellationException one, because
            // TimeoutCancellationException is a subclass of it. A timeout raised inside fetch,
            // such as the 11 s one in runOverpassQueries, is caught here as a message instead of
            // being rethrown.
            Pair(null, tr("{0}: keine Antwort", label))
        } catch (e: CancellationException) {
            deferred.cancel()
            // Rethrowing keeps the caller's cancellation working.
            throw e
        } catch (e: Exception) {
            // Any other failure becomes the label plus the exception message, or the class name if
            // there is no message.
            Pair(null, "$label: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    suspend fun fetchStations(point: GeoPoint, radiusKm: Int): List<FuelStation> {
        // Tankstellen (Knoten und Flächen) im Umkreis per Overpass abfragen; Lkw-Tauglichkeit
        // und AdBlue werden aus den OSM-Tags abgeleitet.
        val radiusM = radiusKm * 1000
        // Locale.US forces a decimal point. For example, 10 km at 48.20817, 16.37382 gives
        // "(around:10000,48.20817,16.37382)".
        val around = String.format(
            Locale.US, "(around:%d,%.5f,%.5f)", radiusM, point.lat, point.lon
        )
        // "out center" gives ways a computed center point, because ways have no lat/lon of their
        // own.
        val query = "[out:json][timeout:12];(" +
            "node[\"amenity\"=\"fuel\"]$around;way[\"amenity\"=\"fuel\"]$around;" +
            ");out center tags;"
        val response = runOverpassQueries(query)
        // A response without "elements" gives an empty list; a body that is not valid JSON makes
        // JSONObject throw.
        val elements = JSONObject(response).optJSONArray("elements") ?: return emptyList()
        return (0 until elements.length()).mapNotNull { index ->
            val element = elements.optJSONObject(index) ?: return@mapNotNull null
            val tags = element.optJSONObject("tags") ?: return@mapNotNull null
            val center = element.optJSONObject("center")
            // Ways take their center and nodes take their own coordinates. optDouble yields NaN
            // for a missing key, and the next line drops those elements.
            val lat = center?.optDouble("lat") ?: element.optDouble("lat")
            val lon = center?.optDouble("lon") ?: element.optDouble("lon")
            if (lat.isNaN() || lon.isNaN()) return@mapNotNull null
            val street = listOf(
                optTrimmedString("addr:street", tags),
                optTrimmedString("addr:housenumber", tags)
            ).filter(String::isNotBlank).joinToString(" ")
            val city = listOf(
                optTrimmedString("addr:postcode", tags),
                optTrimmedString("addr:city", tags)
            ).filter(String::isNotBlank).joinToString(" ")
            val hgv = optTrimmedString("hgv", tags)
            // The id joins the element type and the OSM id, so type "way" with id 42 becomes
            // "osm-way42". A station counts as truck-accessible if any one of the four hgv tags
            // matches.
            FuelStation(
                id = "osm-" + element.optString("type", "n") +
                    element.optString("id", index.toString()),
                name = optTrimmedString("name", tags),
                brand = optTrimmedString("brand", tags).ifBlank { optTrimmedString("operator", tags) },
                address = listOf(street, city).filter(String::isNotBlank).joinToString(", "),
                location = GeoPoint(lat, lon),
                truckAccess = hgv == "yes" ||
                    hgv == "designated" ||
                    tags.has("hgv:lanes") ||
                    optTrimmedString("fuel:HGV_diesel", tags) == "yes",
                hasAdBlue = optTrimmedString("fuel:adblue", tags) == "yes",
                source = "osm"
            )
        }
    }

    suspend fun runOverpassQueries(query: String): String {
        // Alle Overpass-Server werden parallel befragt; die erste erfolgreiche Antwort gewinnt,
        // danach werden alle Abfragen abgebrochen.
        val firstResult = CompletableDeferred<String>()
        // Counts failed endpoints. The last failure completes the result exceptionally, so await
        // stops early instead of waiting for the timeout.
        val running = AtomicInteger(0)
        val scope = CoroutineScope(Dispatchers.IO)
        val jobs = overpassEndpoints.map { endpoint ->
            scope.launch {
                try {
                    // Skips the request if another endpoint has already delivered.
                    if (!firstResult.isActive) return@launch
                    val body = postRequest(endpoint, query)
                    // Only the first complete call takes effect; later bodies are ignored.
                    firstResult.complete(body)
                } catch (e: Exception) {
                    if (running.incrementAndGet() == overpassEndpoints.size) {
                        firstResult.completeExceptionally(IllegalStateException("Kein Overpass-Server erreichbar"))
                    }
                }
            }
        }
        try {
            // After 11 s withTimeout throws TimeoutCancellationException. The finally block
            // cancels every job both on success and on failure.
            return withTimeout(11_000) { firstResult.await() }
        } finally {
            jobs.forEach(Job::cancel)
        }
    }

    /** HTTP-POST (x-www-form-urlencoded) mit dem Parameter data. */
    fun postRequest(url: String, body: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 8_000
            connection.readTimeout = 12_000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("User-Agent", "GarlaVia-Android")
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // The whole query is sent as one form field, "data", URL-encoded as UTF-8.
            connection.outputStream.use { output ->
                output.write(("data=" + URLEncoder.encode(body, "UTF-8")).toByteArray())
            }
            // Any status other than 200 throws an IllegalStateException, which the caller in
            // runOverpassQueries counts as a failed endpoint.
            if (connection.responseCode != 200) error("HTTP ${connection.responseCode}")
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Performs a GET and returns the body for any 2xx status; otherwise it throws ConfigException.
     */
    fun getJson(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 8_000
            connection.readTimeout = 12_000
            connection.setRequestProperty("User-Agent", "GarlaVia/0.3 (Android)")
            connection.setRequestProperty("Accept", "application/json")
            val status = connection.responseCode
            // On error the body comes from errorStream, which may be null; orEmpty then yields "".
            val body = (if (status in 200..299) connection.inputStream else connection.errorStream)
                ?.bufferedReader()?.use { it.readText() }.orEmpty()
            if (status !in 200..299) {
                // A "message" field in a JSON error body is used as the text. A non-JSON body
                // leaves it blank, so a 503, for example, becomes "HTTP 503".
                val message = try {
                    JSONObject(body).optString("message")
                } catch (e: Exception) {
                    ""
                }
                throw ConfigException(message.ifBlank { "HTTP $status" })
            }
            return body
        } finally {
            connection.disconnect()
        }
    }

    /** E-Control (spritpreisrechner.at): die nächsten Tankstellen mit dem Preis der gewählten Sorte. */
    fun query(point: GeoPoint, fuelType: String): List<FuelStation> {
        // E-Control kennt nur Diesel (DIE) und Super (SUP); der Preis landet bei der gewählten Sorte.
        val ecType = if (fuelType == "e5" || fuelType == "e10") "SUP" else "DIE"
        // The coordinates are rounded to five decimals. Because includeClosed=true, closed
        // stations are returned too, and isOpen carries their flag.
        val response = getJson(
            String.format(
                Locale.US,
                "https://api.e-control.at/sprit/1.0/search/gas-stations/by-address?latitude=%.5f&longitude=%.5f&fuelType=%s&includeClosed=true",
                point.lat, point.lon, ecType
            )
        )
        val arr = JSONArray(response)
        return (0 until arr.length()).mapNotNull { index ->
            val st = arr.optJSONObject(index) ?: return@mapNotNull null
            val loc = st.optJSONObject("location") ?: return@mapNotNull null
            val lat = loc.optDouble("latitude")
            val lon = loc.optDouble("longitude")
            if (lat.isNaN() || lon.isNaN()) return@mapNotNull null
            val prices = st.optJSONArray("prices")
            // Takes the first price entry whose fuelType equals ecType and parses it with
            // optPrice; the result is null if there is none or it is out of range.
            val price = (0 until (prices?.length() ?: 0)).mapNotNull { prices?.optJSONObject(it) }
                .firstOrNull { it.optString("fuelType") == ecType }?.let { optPrice("amount", it) }
            val city = listOf(optNonEmptyString("postalCode", loc), optNonEmptyString("city", loc))
                .filter(String::isNotBlank).joinToString(" ")
            // The station name also fills brand. The price goes to exactly one field: for example,
            // "e10" maps to SUP and sets only e10, while any other type maps to DIE and sets only
            // diesel.
            FuelStation(
                id = "ec-" + st.optString("id", index.toString()),
                name = optNonEmptyString("name", st),
                brand = optNonEmptyString("name", st),
                address = listOf(optNonEmptyString("address", loc), city).filter(String::isNotBlank).joinToString(", "),
                location = GeoPoint(lat, lon),
                diesel = price.takeIf { ecType == "DIE" },
                e5 = price.takeIf { fuelType == "e5" },
                e10 = price.takeIf { fuelType == "e10" },
                isOpen = if (st.has("open") && !st.isNull("open")) st.optBoolean("open") else null,
                truckAccess = false,
                hasAdBlue = false,
                source = "econtrol"
            )
        }
    }

    fun optTrimmedString(name: String, obj: JSONObject): String =
        obj.optString(name).trim()

    // Werte über 100 werden durch 1000 geteilt; nur Preise zwischen 0,3 und 5,0 werden geliefert.
    fun optPrice(name: String, obj: JSONObject): Double? {
        // A missing key gives null; a string with a decimal comma such as "1,79" parses to 1.79.
        val raw = obj.opt(name) ?: return null
        var value = when (raw) {
            is Number -> raw.toDouble()
            is String -> raw.replace(',', '.').trim().toDoubleOrNull() ?: return null
            else -> return null
        }
        // A value of 1659 becomes 1.659, 1.659 stays as it is, and 0.2 gives null.
        if (value > 100.0) value /= 1000.0
        return value.takeIf { it in 0.3..5.0 }
    }

    // Liefert "" für fehlende oder JSON-null-Werte (optString würde dort "null" liefern).
    fun optNonEmptyString(name: String, obj: JSONObject): String =
        if (obj.has(name) && !obj.isNull(name)) obj.optString(name).trim() else ""

    /** Quellenhinweis je Datenquelle; ohne bekannte Preisquelle der OSM-Hinweis. */
    fun attribution(source: String): String = when (source) {
        "tankerkoenig" -> tr("Preise: Tankerkönig (MTS-K), CC BY 4.0")
        "econtrol" -> tr("Preise: E-Control (spritpreisrechner.at)")
        "france" -> tr("Preise: prix-carburants.gouv.fr")
        else -> tr("Tankstellen: © OpenStreetMap-Mitwirkende")
    }

    /**
     * The coordinates are rounded to two decimals, so nearby points share an entry. For example,
     * 48.2082, 16.3738 with 10 km and mode "e5" gives "48.21_16.37_10_e5". Only points inside the
     * Austria box get the mode suffix, so elsewhere all modes share one key.
     */
    fun cacheKey(point: GeoPoint, radiusKm: Int, mode: String): String =
        String.format(Locale.US, "%.2f_%.2f_%d", point.lat, point.lon, radiusKm) +
            if (isInAustria(point)) "_$mode" else ""

    /**
     * A simple rectangle with inclusive bounds, not the actual border.
     */
    fun isInAustria(p: GeoPoint) = p.lat in 46.3..49.1 && p.lon in 9.5..17.2

    /** Verbleibende Wartezeit (Sekunden, höchstens 60) bis zur nächsten Tankerkönig-Anfrage. */
    fun tankerkoenigWaitSeconds(context: Context): Int {
        // Mode 0 is private mode. With no stored timestamp the value is 0, the remaining time is
        // negative and the result is 0.
        val lastCall = context.getSharedPreferences("settings", 0).getLong("tankerkoenigLastCall", 0L)
        val remaining = TANKERKOENIG_COOLDOWN_MS - (System.currentTimeMillis() - lastCall)
        if (remaining <= 0L) return 0
        // Rounds up to whole seconds, so 1500 ms left gives 2, and the result is capped at 60.
        val seconds = ((remaining + 999) / 1000).toInt()
        return if (seconds > 60) 60 else seconds
    }

    /**
     * Any type other than e5 or e10 is labelled Diesel.
     */
    fun fuelTypeLabel(type: String): String = when (type) {
        "e5" -> tr("Super E5")
        "e10" -> tr("Super E10")
        else -> tr("Diesel")
    }

    // Mindestabstand zwischen zwei Tankerkönig-Anfragen (ms).
    private const val TANKERKOENIG_COOLDOWN_MS = 60_000L
}
