/*
 * Downloads an order image over HTTP and reports the vehicle state to the server. fetchOrderImage
 * picks one of two endpoints by checking whether the order id is in the "naviOrders" string set of
 * api.secondary. Both branches use the same timeouts, throw ConfigException on any non-2xx status,
 * read the whole body into memory and disconnect afterwards. syncTracking tests two independent
 * conditions, so one call can send zero, one or two POST requests.
 */
package unnamed

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Auftragsbild laden: Navi-Auftraege ueber die Navi-API mit Navi-Id und
 * Navi-Key, alle anderen ueber die Konto-URL mit Token und Kennzeichen.
 */
fun fetchOrderImage(api: ApiClient, orderId: String): ByteArray {
    val secondary = api.secondary
    // getStringSet may yield null, so that case falls back to an empty set and the order then
    // takes the token-and-plate path.
    val navi = secondary.getStringSet("naviOrders", emptySet()) ?: emptySet()
    if (orderId in navi) {
        // The id is URL-encoded so that characters such as '&' or spaces cannot split the query.
        val path = "navi_order_image&id=" + java.net.URLEncoder.encode(orderId, "UTF-8")
        val url = "${api.apiUrl}?action=$path"
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 10_000
            conn.readTimeout = 30_000
            conn.setRequestProperty("X-Navi-Id", api.naviId)
            conn.setRequestProperty("X-Navi-Key", api.naviKey)
            val code = conn.responseCode
            if (code !in 200..299) {
                throw ConfigException(Strings.format("Auftragsbild nicht verfügbar ({0})", conn.responseCode), 0)
            }
            // use closes the stream after reading, and the finally block disconnects even when the
            // status check throws.
            return conn.inputStream.use { it.readBytes() }
        } finally {
            conn.disconnect()
        }
    }
    val base = api.url
    val url = base + (if (base.contains('?')) "&" else "?") + "action=order_image&id=" +
        URLEncoder.encode(orderId, "UTF-8") + "&plate=" + URLEncoder.encode(api.plate, "UTF-8")
    val conn = URL(url).openConnection() as HttpURLConnection
    try {
        conn.connectTimeout = 10_000
        conn.readTimeout = 30_000
        conn.setRequestProperty("X-Api-Token", api.token)
        conn.setRequestProperty("X-Plate", api.plate)
        val code = conn.responseCode
        if (code !in 200..299) {
            throw ConfigException(Strings.format("Auftragsbild nicht verfügbar ({0})", conn.responseCode), 0)
        }
        return conn.inputStream.use { it.readBytes() }
    } finally {
        conn.disconnect()
    }
}

/** Fahrzeugstatus an den Server melden: tracking mit Kennzeichen (ohne
 *  Verknuepfung, oder wenn konfiguriert und der Status nicht "live" ist),
 *  zusaetzlich navi_tracking bei aktivem Link und vorhandenem Navi-Key. */
fun syncTracking(api: ApiClient, state: String) {
    // For example, a configured and linked client reporting "live" sends no tracking POST here.
    if (api.isUnlinked || (api.isConfigured && state != "live")) {
        api.requestApi(
            "POST",
            "tracking",
            JSONObject().put("plate", api.plate).put("state", state).toString(),
        )
    }
    // This check does not depend on the first one, so both requests can be sent for the same
    // state.
    if (api.activeLink > 0L && api.naviKey.isNotBlank()) {
        api.requestServer("POST", "navi_tracking", JSONObject().put("state", state).toString(), true)
    }
}
