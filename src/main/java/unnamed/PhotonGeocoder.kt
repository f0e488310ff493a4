/*
 * Forward-geocodes free text against a Photon-style GeoJSON endpoint and turns the hits into
 * Customer values. Both search overloads build a query URL with the language from getLanguage,
 * fetch it through httpGet and parse the body with parseGeocodeResults. parseGeocodeResults builds
 * a comma-separated label from the feature properties and pairs each Customer with its country
 * code. Results are deduplicated by coordinate. The suspend overload runs on the IO dispatcher and
 * returns only the first hit, while the limited overload blocks the caller and drops the country
 * codes.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Photon-Geocoder (photon.komoot.io) — Vorwärts-Geocodierung ohne API-Key.
 * Antwortformat ist GeoJSON.
 */
class PhotonGeocoder(
    val baseUrl: String,
    val kind: Int,
) {
    constructor() : this("https://photon.komoot.io", 1)

    fun getLanguage(): String {
        val code = LanguageManager.languageCode
        // Every language code other than "de" maps to "en".
        return if (code == "de") "de" else "en"
    }

    fun httpGet(url: String): String {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 10_000
            conn.readTimeout = 20_000
            conn.setRequestProperty("User-Agent", "GarlaVia/0.3 (Android)")
            conn.setRequestProperty("Accept", "application/json")
            val code = conn.responseCode
            // HTTP status 429 gets its own wait message, and every other non-2xx code is shown
            // with its number.
            if (code !in 200..299) {
                throw ConfigException(
                    if (code == 429) Strings.format("Suche ausgelastet – bitte kurz warten")
                    else Strings.format("Suche: Fehler {0}", code),
                    0,
                )
            }
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }

    /**
     * Lowercasing runs before the replacements, so " Hauptstr. 5" becomes "hauptstrasse 5" and
     * "Straße" becomes "strasse".
     */
    fun normalizeStreet(raw: String): String =
        raw.lowercase().replace("str.", "strasse").replace("ß", "ss").trim()

    /** Sucht auf dem IO-Dispatcher und liefert den ersten Treffer oder null. */
    suspend fun search(query: String): Pair<Customer, String>? {
        val results = withContext(Dispatchers.IO) {
            val url = baseUrl + "/api?q=" + URLEncoder.encode(query, "UTF-8") + "&lang=" + getLanguage()
            parseGeocodeResults(httpGet(url))
        }
        // Returns null when the response has no usable feature.
        return results.firstOrNull()
    }

    /** Up to [limit] places for the text, those near [near] first (Photon's location bias). */
    fun search(query: String, limit: Int, near: GeoPoint?): List<Customer> {
        var url = baseUrl + "/api?q=" + URLEncoder.encode(query, "UTF-8") + "&lang=" + getLanguage() + "&limit=" + limit
        // Latitude and longitude are added only when near is given, so without it the results
        // carry no location bias.
        if (near != null) url += "&lat=" + near.lat + "&lon=" + near.lon
        return parseGeocodeResults(httpGet(url)).map { it.first }
    }
}

fun PhotonGeocoder.pickCityName(props: JSONObject): String {
    // Returns the first non-blank field in this order and treats the literal text "null" as
    // absent, giving "" when none qualifies.
    for (field in listOf("city", "town", "village", "district")) {
        val v = props.optString(field, "")
        if (v.isNotBlank() && v != "null") return v
    }
    return ""
}

fun PhotonGeocoder.parseFeatures(body: String): ArrayList<Pair<JSONObject, JSONArray?>> {
    // A body without a "features" array yields an empty list, and features without coordinates
    // keep null as the second value.
    val arr = JSONObject(body).optJSONArray("features") ?: JSONArray()
    val out = ArrayList<Pair<JSONObject, JSONArray?>>()
    for (i in 0 until arr.length()) {
        val f = arr.getJSONObject(i)
        val props = f.optJSONObject("properties") ?: JSONObject()
        val coords = f.optJSONObject("geometry")?.optJSONArray("coordinates")
        out.add(Pair(props, coords))
    }
    return out
}

fun optStringOrEmpty(name: String, props: JSONObject): String {
    val v = props.optString(name, "")
    // Blank values and the text "null" both collapse to "", so the callers only need to test for
    // blank.
    return if (v.isNullOrBlank() || v == "null") "" else v
}

/** Natuerlich formatierte Komponenten ("Strasse Hausnummer", "PLZ Stadt",
 *  "Land") statt nur die rohe Photon-Komponente zu verwenden, falls vorhanden. */
fun PhotonGeocoder.parseGeocodeResults(body: String): List<Pair<Customer, String>> {
    val arr = JSONObject(body).optJSONArray("features") ?: JSONArray()
    val out = ArrayList<Pair<Customer, String>>()
    for (i in 0 until arr.length()) {
        val f = arr.getJSONObject(i)
        // Features without a geometry or a coordinates array are skipped rather than failing the
        // whole parse.
        val geom = f.optJSONObject("geometry") ?: continue
        val coords = geom.optJSONArray("coordinates") ?: continue
        val props = f.optJSONObject("properties") ?: JSONObject()
        val name = optStringOrEmpty("name", props)
        val street = listOf(optStringOrEmpty("street", props), optStringOrEmpty("housenumber", props))
            .filter { it.isNotBlank() }
            .joinToString(" ")
        val postCode = optStringOrEmpty("postcode", props)
        // The city falls back from city to town, then village, then district.
        val city = optStringOrEmpty("city", props).ifBlank {
            optStringOrEmpty("town", props).ifBlank {
                optStringOrEmpty("village", props).ifBlank {
                    optStringOrEmpty("district", props)
                }
            }
        }
        val cityLine = listOf(postCode, city).filter { it.isNotBlank() }.joinToString(" ")
        val country = optStringOrEmpty("country", props)
        val newLabel = buildList {
            // The name is dropped when it repeats the street or the raw city, so a place named
            // "Berlin" with city "Berlin" is not labelled twice.
            if (name.isNotBlank() && name != street && name != optStringOrEmpty("city", props)) add(name)
            if (street.isNotBlank()) add(street)
            if (cityLine.isNotBlank()) add(cityLine)
            else if (optStringOrEmpty("state", props).isNotBlank()) add(optStringOrEmpty("state", props))
            // The country is left out of the label when it is "Deutschland", in any letter case.
            if (country.isNotBlank() && !country.equals("Deutschland", ignoreCase = true)) add(country)
        }.joinToString(", ").ifBlank {
            name.ifBlank { "?" }
        }
        out.add(
            Pair(
                Customer(GeoPoint(coords.getDouble(1), coords.getDouble(0)), newLabel),
                optStringOrEmpty("countrycode", props),
            ),
        )
    }
    // distinctBy keeps the first feature at each coordinate and preserves the response order.
    return out.distinctBy { it.first.coord }
}
