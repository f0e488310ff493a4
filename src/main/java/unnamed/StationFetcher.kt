/*
 * Fetches fuel station data or runs a license check, depending on the mode it was built with, and
 * exposes the work as a suspend function value. The shared fields carry different things per mode:
 * a GeoPoint, a radius and a string for the two station sources, or just a LicenseActivity for the
 * check. Each station source builds a request URL, fetches JSON through FuelStations.getJson, and
 * maps every usable record to a FuelStation, skipping entries without coordinates. The license
 * mode returns Unit instead of a list.
 */
package unnamed

import de.garlavia.app.LicenseActivity
import java.net.URLEncoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Calling the instance dispatches on mode; the result is a List of FuelStation for modes 0 and 1
 * and Unit otherwise, so callers must cast by the mode they chose.
 */
class StationFetcher private constructor(
    private val mode: Int,
    private val context: Any?,
    private val state: Int,
    private val payload: Any?,
) : suspend () -> Any? {

    /**
     * The string argument lands in payload, which fetchTankerkoenig reads as the API key and
     * fetchFrance reads as the preferred fuel type.
     */
    constructor(point: GeoPoint, radius: Int, fuelType: String, mode: Int) : this(mode, point, radius, fuelType)

    /**
     * Mode 2 falls through to the else branch of invoke, so any mode other than 0 or 1 also runs
     * the license check.
     */
    constructor(activity: LicenseActivity) : this(2, null, 0, activity)

    /**
     * No dispatcher switch happens here, so the network calls run on whatever context the caller
     * invokes this from.
     */
    override suspend fun invoke(): Any? = when (mode) {
        0 -> fetchTankerkoenig()
        1 -> fetchFrance()
        else -> checkLicense()
    }

    private fun fetchTankerkoenig(): Any? {
        val point = context as GeoPoint
        val radius = state
        val apiKey = payload as String
        // Locale.US keeps a dot as decimal separator in the coordinates; the radius is clamped, so
        // 40 becomes 25 and 0 becomes 1.
        val response: String = FuelStations.getJson(
            String.format(
                Locale.US,
                "https://creativecommons.tankerkoenig.de/json/list.php?lat=%.5f&lng=%.5f&rad=%d&sort=dist&type=all&apikey=%s",
                point.lat,
                point.lon,
                radius.coerceIn(1, 25),
                URLEncoder.encode(apiKey, "UTF-8")
            )
        )
        val obj = JSONObject(response)
        // A missing or false ok flag is treated as failure, using the server message or a
        // localized fallback text when the message is blank.
        if (!obj.optBoolean("ok", false)) {
            val msg = obj.optString("message")
            throw ConfigException(if (msg.isBlank()) Strings.get("unbekannter Fehler") else msg, 0)
        }
        // A response without a stations array yields an empty list rather than an error.
        val arr = obj.optJSONArray("stations") ?: return emptyList<FuelStation>()
        return (0 until arr.length()).mapNotNull { index ->
            val item: JSONObject? = arr.optJSONObject(index)
            item?.let { st ->
                val lat = st.optDouble("lat")
                val lng = st.optDouble("lng")
                // optDouble returns NaN for absent or non-numeric values, so stations without
                // usable coordinates are dropped.
                if (lat.isNaN() || lng.isNaN()) null
                else {
                    val street = listOf(
                        FuelStations.optNonEmptyString("street", st),
                        FuelStations.optNonEmptyString("houseNumber", st)
                    ).filter { s -> !s.isBlank() }.joinToString(" ")
                    var postCode = FuelStations.optNonEmptyString("postCode", st)
                    // Four-digit numeric post codes lost their leading zero
                    if (postCode.length == 4 && (0 until postCode.length).all { j -> Character.isDigit(postCode.get(j)) })
                        postCode = "0$postCode"
                    val city = listOf(
                        postCode,
                        FuelStations.optNonEmptyString("place", st)
                    ).filter { s -> !s.isBlank() }.joinToString(" ")
                    // The id falls back to the array index when absent, and isOpen stays null
                    // unless the field is present and not JSON null, keeping unknown distinct from
                    // closed.
                    FuelStation(
                        "tk-" + st.optString("id", index.toString()),
                        FuelStations.optNonEmptyString("name", st),
                        FuelStations.optNonEmptyString("brand", st),
                        listOf(street, city)
                            .filter { s -> !s.isBlank() }
                            .joinToString(", "),
                        GeoPoint(lat, lng),
                        FuelStations.optPrice("diesel", st),
                        FuelStations.optPrice("e5", st),
                        FuelStations.optPrice("e10", st),
                        if (st.has("isOpen") && !st.isNull("isOpen")) st.optBoolean("isOpen")
                        else null,
                        null,
                        false,
                        false,
                        "tankerkoenig"
                    )
                }
            }
        }
    }

    private fun fetchFrance(): Any? {
        val point = context as GeoPoint
        val radius = state
        val preferredType = payload as String
        // The geometry literal takes longitude before latitude, and the radius is sent unclamped;
        // spaces encoded as plus by URLEncoder are rewritten as %20.
        val response: String = FuelStations.getJson(
            "https://data.economie.gouv.fr/api/explore/v2.1/catalog/datasets/" +
                "prix-des-carburants-en-france-flux-instantane-v2/records?where=" +
                URLEncoder.encode(
                    String.format(
                        Locale.US,
                        "within_distance(geom, geom'POINT(%.5f %.5f)', %dkm)",
                        point.lon,
                        point.lat,
                        radius
                    ),
                    "UTF-8"
                ).replace("+", "%20") + "&limit=100"
        )
        val arr = JSONObject(response).optJSONArray("results") ?: return emptyList<FuelStation>()
        return (0 until arr.length()).mapNotNull { index ->
            val item: JSONObject? = arr.optJSONObject(index)
            item?.let { st ->
                val geom = st.optJSONObject("geom")
                val lat = geom?.optDouble("lat") ?: Double.NaN
                val lng = geom?.optDouble("lon") ?: Double.NaN
                // Fall back to the scaled integer coordinates
                val lat1 = if (lat.isNaN() || lng.isNaN())
                    // These fields are divided by 100000, so a latitude string of 4885700 becomes
                    // 48.857.
                    FuelStations.optNonEmptyString("latitude", st).toDoubleOrNull()
                        ?.div(100000.0) ?: Double.NaN
                else lat
                // Both coordinates switch to the fallback together whenever either geom value is
                // missing.
                val lng1 = if (lat.isNaN() || lng.isNaN())
                    FuelStations.optNonEmptyString("longitude", st).toDoubleOrNull()
                        ?.div(100000.0) ?: Double.NaN
                else lng
                if (lat1.isNaN() || lng1.isNaN()) null
                else {
                    val services = arrayListOf<String>()
                    val svc: Any? = st.opt("services_service")
                    if (svc is JSONArray) (0 until svc.length()).forEach { i ->
                        services.add(svc.optString(i))
                    }
                    else if (svc is String)
                        // A single string of services is split on any of the three separators
                        // before the keyword checks below.
                        services.addAll(svc.split("//", ",", ";"))
                    val dieselPrice = FuelStations.optPrice("gazole_prix", st)
                    // When no sp95 price exists, the sp98 price is used for the e5 slot.
                    val e5Price = FuelStations.optPrice("sp95_prix", st)
                        ?: FuelStations.optPrice("sp98_prix", st)
                    val e10Price = FuelStations.optPrice("e10_prix", st)
                    // The timestamp field follows the preferred fuel type, with the diesel
                    // timestamp as default and as fallback when the chosen field is empty.
                    var updatedAt = FuelStations.optNonEmptyString(
                        if ("e5" == preferredType) "sp95_maj"
                        else if ("e10" == preferredType) "e10_maj" else "gazole_maj", st
                    )
                    if (updatedAt.isBlank())
                        updatedAt = FuelStations.optNonEmptyString("gazole_maj", st)
                    val address = listOf(
                        FuelStations.optNonEmptyString("adresse", st),
                        listOf(
                            FuelStations.optNonEmptyString("cp", st),
                            FuelStations.optNonEmptyString("ville", st)
                        ).filter { s -> !s.isBlank() }.joinToString(" ")
                    ).filter { s -> !s.isBlank() }.joinToString(", ")
                    val freshness = if (updatedAt.isBlank()) null
                    else try {
                        val tz = ZoneId.systemDefault()
                        val zdt = try {
                            // Offset timestamps are converted to the device zone; strings without
                            // an offset are read from their first 19 characters as local time in
                            // that zone.
                            OffsetDateTime.parse(updatedAt).atZoneSameInstant(tz)
                        } catch (e: Exception) {
                            LocalDateTime.parse(updatedAt.take(19)).atZone(tz)
                        }
                        // Today's updates show only the time, older ones also day and month.
                        val fmtPattern =
                            if (zdt.toLocalDate() == LocalDate.now(tz)) "HH:mm"
                            else "dd.MM. HH:mm"
                        zdt.format(DateTimeFormatter.ofPattern(fmtPattern, Locale.GERMANY))
                    } catch (e: Exception) {
                        // If both parses fail, the raw string is cut to minute precision with the
                        // T separator replaced by a space.
                        updatedAt.take(16).replace('T', ' ')
                    }
                    // French records carry no name, brand or open state here; the two flags come
                    // from case-insensitive keyword matches in the service list.
                    FuelStation(
                        "fr-" + st.optString("id", index.toString()),
                        "",
                        "",
                        address,
                        GeoPoint(lat1, lng1),
                        dieselPrice,
                        e5Price,
                        e10Price,
                        null,
                        freshness,
                        services.any { s ->
                            s.contains("poids lourds", ignoreCase = true)
                        },
                        services.any { s ->
                            s.contains("additifs", ignoreCase = true) ||
                                s.contains("adblue", ignoreCase = true)
                        },
                        "france"
                    )
                }
            }
        }
    }

    private suspend fun checkLicense(): Any? {
        OnlineCheckTask(payload as LicenseActivity).run()
        // Unit is returned so the function type always has a value to hand back after the check
        // completes.
        return Unit
    }
}
