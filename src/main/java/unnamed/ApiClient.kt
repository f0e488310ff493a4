/*
 * Wraps JSON-over-HTTP calls to two endpoints, together with the settings kept in the "dispatch"
 * shared preferences that configure them. requestApi reaches the configured url and sends the
 * token and plate headers. requestServer reaches a path built from the account's server URL and
 * can add navi id and key headers. Both write an optional UTF-8 body, read the success or error
 * stream, throw ConfigException on any non-2xx code and disconnect in a finally block. The getters
 * read preferences on every access, so values written with apply are seen by the next read.
 * Companion helpers record link changes and turn order JSON into Order objects, filling in
 * defaults.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** API client. */
class ApiClient(context: Context) {
    /**
     * The mask argument is ignored; construction is the same as with the primary constructor.
     */
    constructor(context: Context, mask: Int) : this(context)
    /**
     * Keeps the application context rather than the caller's, so the client does not keep a
     * shorter-lived context alive.
     */
    @JvmField val context: Context = context.applicationContext
    @JvmField val secondary: SharedPreferences = context.getSharedPreferences("dispatch", Context.MODE_PRIVATE)

    @Throws(IOException::class, ConfigException::class)
    fun requestApi(method: String, action: String, body: String?): String {
        // The url is read once, so the request uses a single value even if preferences change
        // during the call.
        val base = url
        val sep = if (base.contains('?')) "&" else "?"
        val c = URL("$base${sep}action=$action").openConnection() as HttpURLConnection
        try {
            // The connect timeout is 10 s and the read timeout is 45 s.
            c.connectTimeout = 10000
            c.readTimeout = 45000
            c.requestMethod = method
            c.setRequestProperty("Accept", "application/json")
            c.setRequestProperty("X-Api-Token", token)
            c.setRequestProperty("X-Plate", plate)
            // With a null body no output stream is opened and no Content-Type header is sent.
            if (body != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                c.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            // Reading responseCode sends the request and waits for the status.
            val code = c.responseCode
            // errorStream can be null; the safe-call chain and orEmpty turn that into an empty
            // text.
            val text = (if (code in 200..299) c.inputStream else c.errorStream)
                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            if (code !in 200..299) {
                // Error bodies that are not JSON yield an empty err instead of failing the throw.
                val err = try {
                    JSONObject(text).optString("error")
                } catch (e: Exception) {
                    ""
                }
                // 401 and 403 share one message and 404 has its own. Any other code is formatted
                // with the server's error text, and trim removes trailing whitespace when that
                // text is empty.
                throw ConfigException(
                    when (code) {
                        401, 403 -> Strings.tr("Spedition: Zugangscode oder Kennzeichen nicht freigegeben")
                        404 -> Strings.tr("Spedition: Server-Adresse falsch")
                        else -> Strings.tr("Spedition: Fehler {0} {1}", code, if (err.isNotBlank()) err else "").trim()
                    }
                )
            }
            return text
        } finally {
            // Runs on both the normal return and the exception path.
            c.disconnect()
        }
    }

    /** Saves a works place (name, kind, works site, position, note) on the dispatch server for the company's drivers. */
    fun saveEntry(name: String, kind: String, werk: String, pos: GeoPoint, note: String, company: Boolean): Boolean {
        // The response text is discarded. The method returns true only when requestApi did not
        // throw, and its exceptions reach the caller.
        requestApi("POST", "places", JSONObject().put("name", name).put("kind", kind).put("werk", werk)
            .put("lat", pos.lat).put("lon", pos.lon).put("note", note).put("company", company).toString())
        return true
    }

    /**
     * All three of url, plate and token must be non-blank.
     */
    val isConfigured: Boolean get() = url.isNotBlank() && plate.isNotBlank() && token.isNotBlank()

    /**
     * A stored naviActive value above 0 counts as active even without configuration.
     */
    val isNaviActive: Boolean get() = isConfigured || secondary.getInt("naviActive", 0) > 0

    /**
     * 0 means no active link.
     */
    var activeLink: Long
        get() = secondary.getLong("activeLink", 0L)
        set(value) { secondary.edit().putLong("activeLink", value).apply() }

    fun setActiveLinkCompany(value: String?) {
        secondary.edit().putString("activeLinkCompany", value).apply()
    }

    /**
     * True when the client is configured but no link is active.
     */
    val isUnlinked: Boolean get() = isConfigured && activeLink == 0L

    fun setKnownDevices(value: Set<String>) {
        secondary.edit().putStringSet("known", value).apply()
    }

    var active: String?
        get() = secondary.getString("active", null)
        set(value) { secondary.edit().putString("active", value).apply() }

    /**
     * Each getter maps a missing or null preference to "".
     */
    val driver: String get() = secondary.getString("driver", "") ?: ""
    val company: String get() = secondary.getString("company", "") ?: ""
    val url: String get() = secondary.getString("url", "") ?: ""
    val token: String get() = secondary.getString("token", "") ?: ""
    val plate: String get() = secondary.getString("plate", "") ?: ""
    val naviId: String get() = secondary.getString("naviId", "") ?: ""
    val naviKey: String get() = secondary.getString("naviKey", "") ?: ""

    @Throws(IOException::class, ConfigException::class)
    fun requestServer(method: String, action: String, body: String?, auth: Boolean): String {
        val base = apiUrl
        // A blank server URL fails before any connection is opened.
        if (base.isBlank()) throw ConfigException(Strings.tr("Kein Spedinavi-Server eingebaut"), 0)
        // A plain "?" is safe here because apiUrl, when not blank, always ends in
        // "/dispo/api.php", which has no query.
        val c = URL("$base?action=$action").openConnection() as HttpURLConnection
        try {
            c.connectTimeout = 10000
            c.readTimeout = 45000
            c.requestMethod = method
            c.setRequestProperty("Accept", "application/json")
            // Navi credentials are sent only for authenticated actions.
            if (auth) {
                c.setRequestProperty("X-Navi-Id", naviId)
                c.setRequestProperty("X-Navi-Key", naviKey)
            }
            if (body != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                c.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val code = c.responseCode
            val text = (if (code in 200..299) c.inputStream else c.errorStream)
                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            if (code !in 200..299) {
                // When the error body has no usable error text, the message falls back to the
                // status code.
                var err = ""
                try {
                    err = JSONObject(text).optString("error")
                } catch (e: Exception) {
                }
                throw ConfigException(
                    if (err.isBlank()) Strings.tr("Spedition: Fehler {0}", code) else err,
                    0
                )
            }
            return text
        } finally {
            c.disconnect()
        }
    }

    /** Reloads the navi link list (NaviSyncTask type 1) and with it the active link. */
    suspend fun refresh(): Any? = coroutineScope(NaviSyncTask(this, null, 1) as suspend CoroutineScope.() -> Any?)

    val apiUrl: String get() {
        val base = Account.getServerUrl(context).trimEnd('/')
        if (base.isBlank()) return ""
        return "$base/dispo/api.php"
    }

    companion object {
        /**
         * Stores the new link and company. A tracking state "aus" is posted only on the change
         * from no link (0) to a positive link while configured. Failures are swallowed, so the
         * stored link stays even when the post fails.
         */
        fun updateTracking(api: ApiClient, active: Long, company: String) {
            val was = api.activeLink
            api.activeLink = active
            api.setActiveLinkCompany(company)
            if (active > 0 && was == 0L && api.isConfigured) {
                try {
                    api.requestApi("POST", "tracking", JSONObject()
                        .put("plate", api.plate).put("state", "aus").toString())
                } catch (e: Exception) {
                }
            }
        }

        fun optStringOrEmpty(key: String, obj: JSONObject): String {
            // JSON null becomes "" rather than the text "null".
            return if (obj.isNull(key)) "" else obj.optString(key)
        }

        fun optDoubleOrNull(key: String, obj: JSONObject): Double? {
            // optDouble gives NaN for missing or non-numeric values, and that case is mapped to
            // null.
            if (!obj.has(key) || obj.isNull(key)) return null
            val parsed = obj.optDouble(key)
            return if (parsed.isNaN()) null else parsed
        }

        fun parseOrder(api: ApiClient, obj: JSONObject): Order {
            // Blank type, country and status become "zustellung", "DE" and "neu". has_image
            // accepts true or the number 1. dwell_min is clamped to 0..1440, so 2000 becomes 1440,
            // and tour_seq is clamped to 0..999, so -3 becomes 0.
            return Order(
                optStringOrEmpty("id", obj),
                optStringOrEmpty("type", obj).ifBlank { "zustellung" },
                optStringOrEmpty("reference", obj),
                optStringOrEmpty("customer", obj),
                optStringOrEmpty("street", obj),
                optStringOrEmpty("zip", obj),
                optStringOrEmpty("city", obj),
                optStringOrEmpty("country", obj).ifBlank { "DE" },
                optDoubleOrNull("lat", obj),
                optDoubleOrNull("lon", obj),
                optStringOrEmpty("time_from", obj),
                optStringOrEmpty("time_to", obj),
                optStringOrEmpty("goods", obj),
                optStringOrEmpty("contact", obj),
                optStringOrEmpty("note", obj),
                optStringOrEmpty("status", obj).ifBlank { "neu" },
                obj.optLong("created_at", 0L),
                obj.optBoolean("has_image", false) || obj.optInt("has_image", 0) == 1,
                obj.optInt("dwell_min", 0).coerceIn(0, 24 * 60),
                obj.optInt("tour_seq", 0).coerceIn(0, 999),
                0,
            )
        }
    }
}
