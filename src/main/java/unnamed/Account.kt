/*
 * Decides whether the app may run, using signed license and trial tokens that it keeps in the
 * private "license" SharedPreferences and renews from a license server. Every server call goes
 * through requestServerStatus, which adds a fresh nonce, the app's signature hash and local
 * integrity findings to a JSON POST. requestLicense and requestTrial then check the returned token
 * against that nonce and certificate through validateToken and parseToken before storing it.
 * licenseState reads the stored tokens back, verifies them with the configured public key and
 * compares their expiry with trustedTime to produce LicenseInfo, Trial, TrialGrace, Blocked or
 * NotConfigured. initContext must have run, directly or through a method that calls it, before
 * loadConfig, getPublicKey or isConfigured can return anything but empty results; config, public
 * key and device id are then cached in volatile fields for the rest of the process.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Debug
import android.provider.Settings
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import de.garlavia.app.R
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern
import kotlin.math.ceil
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// Lizenz-, Test- und Beta-Status: signierte Token, lokale Testphase und Abgleich mit dem Lizenz-Server.
object Account {

    /**
     * One day in milliseconds: refresh skips the server when the last successful check lies within
     * this window and the token still has enough days left.
     */
    private const val OFFLINE_GRACE_MILLIS = 24L * 60L * 60L * 1000L

    /**
     * How far, in seconds, the device clock may fall behind the stored lastSeen before trustedTime
     * uses the stored value instead; 86400 is one day.
     */
    private const val BACKDATE_GRACE_SECONDS = 86400L

    /**
     * Fifteen minutes between non-forced refresh attempts, measured from the stored lastAttempt.
     */
    private const val CHECK_MIN_INTERVAL_MILLIS = 15L * 60L * 1000L

    /**
     * trustedTime rewrites lastSeen only when time has moved more than one minute past it, so
     * frequent calls do not cause a preference write each time.
     */
    private const val CLOCK_JUMP_TOLERANCE_MILLIS = 60_000L

    /**
     * Days of token lifetime that must remain for refresh to skip the network after a recent
     * check.
     */
    private const val TRIAL_MIN_DAYS_FOR_OFFLINE_PASS = 3L

    /**
     * Length of the local trial counted from firstStart, used only while no trial token exists.
     */
    private const val TRIAL_OFFLINE_GRACE_DAYS = 14L

    /**
     * Holds the application context, set once by initContext; volatile so that a write on one
     * thread is seen by the others.
     */
    @Volatile
    var appContext: Context? = null

    /**
     * Server codes on which refreshLicense drops the license token and records the code; refresh
     * then asks for a trial instead, and licenseState reports them as Blocked on the tokenless
     * path.
     */
    val blockedCodes = setOf("expired", "blocked", "unknown_key", "not_activated")

    val keyRegex = Regex("")

    init {
        Pattern.compile("")
    }

    val tokenRegex = Regex("")

    val groupRegex = Regex("", RegexOption.IGNORE_CASE)

    /**
     * Cached parse result of the configured key; a null here together with publicKeyLoaded means
     * the load failed and is not retried.
     */
    @Volatile
    private var publicKey: PublicKey? = null

    /**
     * Set after the first load attempt made with a context, whether or not it succeeded.
     */
    @Volatile
    var publicKeyLoaded = false

    @Volatile
    var cachedDeviceId: String? = null

    /**
     * Only configs built with a context are cached; the early return without a context leaves this
     * null, so a later call can still load.
     */
    @Volatile
    var cachedConfig: LicenseConfig? = null

    /**
     * The first context wins, and only its application context is kept, so no activity is held by
     * this object.
     */
    fun initContext(context: Context) {
        if (appContext == null) {
            appContext = context.applicationContext
        }
    }

    /**
     * Builds the XOR key as the salt bytes followed by the decoded license_part resource, then
     * decodes each field from base64 and XORs byte i with key[i % key.size]; with a 5-byte key,
     * data byte 7 uses key[2]. A field that fails decodes to "", and the result is cached even
     * when fields are empty.
     */
    fun loadConfig(): LicenseConfig {
        cachedConfig?.let { return it }
        val ctx = appContext ?: return LicenseConfig("", "", "")
        val config = try {
            val saltBytes = Base64.decode("", Base64.NO_WRAP)
            val partBytes = Base64.decode(ctx.getString(R.string.license_part), Base64.NO_WRAP)
            val key = saltBytes + partBytes
            // Konfigurationswerte sind mit dem zusammengesetzten Schluessel per XOR verschleiert
            fun decode(value: String): String {
                // An empty key would make the modulo divide by zero, so empty input yields ""
                // instead.
                if (value.isEmpty() || key.isEmpty()) return ""
                return try {
                    val data = Base64.decode(value, Base64.NO_WRAP)
                    String(
                        ByteArray(data.size) { i -> (data[i].toInt() xor key[i % key.size].toInt()).toByte() },
                        Charsets.UTF_8,
                    )
                } catch (_: Exception) {
                    ""
                }
            }
            LicenseConfig(
                baseUrl = decode(""),
                publicKey = decode(""),
                appCert = decode(""),
            )
        } catch (_: Exception) {
            // A failure while decoding the resource gives an all-empty config, which isConfigured
            // treats as not configured.
            LicenseConfig("", "", "")
        }
        cachedConfig = config
        return config
    }

    fun getBaseUrl(): String {
        // Trims whitespace and every trailing slash, so appending "/api.php" or "/konto.php"
        // yields exactly one separator.
        return loadConfig().baseUrl.trim().trimEnd('/')
    }

    @JvmStatic
    fun isConfigured(): Boolean {
        // Needs all three: a base URL, key text, and a key that actually parsed, so a malformed
        // key also counts as not configured.
        return getBaseUrl().isNotBlank() &&
            loadConfig().publicKey.isNotBlank() &&
            getPublicKey() != null
    }

    fun getServerUrl(ctx: Context): String {
        initContext(ctx)
        return getBaseUrl()
    }

    /**
     * Checks run in fixed order: stored tampered or update codes, then the license token, the
     * trial token, a lapsed license, and finally the local trial from the first start.
     */
    fun licenseState(ctx: Context): LicenseState {
        initContext(ctx)
        if (!isConfigured()) return NotConfigured
        val prefs = getLicensePrefs(ctx)
        val now = trustedTime(ctx)
        val nowSeconds = now / 1000
        val deviceId = getDeviceId(ctx)
        val lastCode = prefs.getString("lastCode", null) ?: ""
        // These stored codes override even valid tokens, so a tampered or update mark blocks until
        // a successful requestLicense removes lastCode.
        if (lastCode == "tampered") return Blocked("tampered")
        if (lastCode == "update_required") return Blocked("update_required")
        // parseToken returns null on a bad signature, another device id or an unknown type, so
        // such a token counts as absent here.
        val license = prefs.getString("licenseToken", null)?.let { parseToken(it, deviceId) }
        if (license != null && license.type == "license") {
            val expires = license.expires
            val offlineUntil = license.offlineUntil
            // The effective end is the earlier of exp and offline_until when the latter is set;
            // with exp 30 days ahead and offline_until 2 days ahead, the license holds for 2 days,
            // after which the next line gives Blocked("offline") until a newer token arrives.
            if ((if (offlineUntil > 0L) min(expires, offlineUntil) else expires) > nowSeconds) {
                return LicenseInfo(license.plan, license.seats, license.company, license.email, license.key, license.expires)
            }
            if (nowSeconds < expires) return Blocked("offline")
        }
        val trial = prefs.getString("trialToken", null)?.let { parseToken(it, deviceId) }
        if (trial != null) {
            val expires = trial.expires
            val offlineUntil = trial.offlineUntil
            if ((if (offlineUntil > 0L) min(expires, offlineUntil) else expires) > nowSeconds) {
                // Remaining days are rounded up: 100000 seconds left is 1.16 days, which becomes
                // 2.
                val days = ceil((expires - nowSeconds) / 86400.0).toInt()
                return Trial(days.coerceAtLeast(0), expires)
            }
            if (nowSeconds < expires) return Blocked("offline")
        }
        // A license token that parsed but lapsed, with no usable trial, blocks with the stored
        // code or "expired".
        if (license != null) {
            return Blocked(if (lastCode.isBlank()) "expired" else lastCode)
        }
        // The local trial applies only while no trial token parses and the server has not reported
        // trial_over.
        if (trial == null && !prefs.getBoolean("trialOver", false)) {
            if (blockedCodes.contains(lastCode)) return Blocked(lastCode)
            // Lokale Testphase ab dem ersten Start, solange noch kein Token vorliegt
            val startPrefs = getLicensePrefs(ctx)
            var firstStart = startPrefs.getLong("firstStart", 0L)
            // firstStart is written once, in milliseconds from trustedTime, on the first pass
            // through this path.
            if (firstStart <= 0L) {
                firstStart = trustedTime(ctx)
                startPrefs.edit().putLong("firstStart", firstStart).apply()
            }
            // The end in seconds is firstStart/1000 plus 14 × 86400 = 1,209,600 seconds; at 13.5
            // days after the first start, 0.5 days remain and ceil shows 1.
            val trialEnd = firstStart / 1000 + TRIAL_OFFLINE_GRACE_DAYS * 86400L
            if (nowSeconds < trialEnd) {
                val days = ceil((trialEnd - nowSeconds) / 86400.0).toInt()
                return TrialGrace(days.coerceAtLeast(0))
            }
            return Blocked("trial_over")
        }
        // Reached when a trial token exists but has lapsed, or trialOver is set.
        return Blocked(if (lastCode.isBlank()) "trial_over" else lastCode)
    }

    /**
     * Beta counts if the token or the response marks it by flag or plan. The end comes from the
     * response's beta_until when positive, otherwise from the token, and is clamped at 0. A
     * non-beta result removes both keys. License and trial pass different key pairs, which
     * getBetaUntilForState reads back per state.
     */
    fun storeBetaFlags(
        context: Context,
        data: JSONObject?,
        token: LicenseToken,
        flagKey: String,
        untilKey: String,
    ) {
        val isBeta = token.beta || token.plan == "beta" ||
            (data != null && data.optBoolean("beta", false)) ||
            data?.optString("plan") == "beta"
        val editor = getLicensePrefs(context).edit()
        if (isBeta) {
            val until = if (data != null) {
                data.optLong("beta_until", 0L).takeIf { it > 0L } ?: token.betaUntil
            } else {
                token.betaUntil
            }
            editor.putBoolean(flagKey, true).putLong(untilKey, until.coerceAtLeast(0L))
        } else {
            editor.remove(flagKey).remove(untilKey)
        }
        editor.apply()
    }

    /**
     * Hashes ANDROID_ID, or a random UUID stored once as fallbackId when it is missing, together
     * with the package name using SHA-256, and keeps the first 32 hex characters, which is the
     * first 16 digest bytes. The result is cached in memory, and tokens are bound to it in
     * parseToken.
     */
    @JvmStatic
    fun getDeviceId(ctx: Context): String {
        cachedDeviceId?.let { return it }
        val androidId = try {
            Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (_: Exception) {
            null
        }
        val base = if (androidId.isNullOrBlank()) {
            val prefs = getLicensePrefs(ctx)
            prefs.getString("fallbackId", null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString("fallbackId", it).apply()
            }
        } else {
            androidId
        }
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$base${ctx.packageName}".toByteArray(Charsets.UTF_8))
        // "%02x" on a Byte prints negative values as their unsigned two-digit form, so each byte
        // adds exactly two characters.
        val id = digest.joinToString("") { "%02x".format(it) }
            .take(32)
        cachedDeviceId = id
        return id
    }

    /**
     * Every license value (tokens, codes, timestamps, beta flags) lives in this one private file.
     */
    fun getLicensePrefs(context: Context): SharedPreferences {
        return context.applicationContext.getSharedPreferences("license", Context.MODE_PRIVATE)
    }

    fun getStoredKey(ctx: Context): String {
        return getLicensePrefs(ctx).getString("key", "") ?: ""
    }

    fun getTamperedMessage(ctx: Context): String {
        val stored = getLicensePrefs(ctx).getString("lastMsg", null)
        // A message saved by markTampered takes precedence over the default text.
        if (stored != null && stored.isNotBlank()) return stored
        return Strings.get("Diese App-Kopie ist verändert oder nicht offiziell. Bitte die Original-App installieren.")
    }

    @JvmStatic
    @JvmName("getRemainingDaysOrNull")
    fun remainingDaysOrNull(activity: AppCompatActivity): Int? {
        // Only Trial and TrialGrace carry a day count; every other state yields null.
        return when (val state = licenseState(activity)) {
            is Trial -> state.days
            is TrialGrace -> state.days
            else -> null
        }
    }

    fun formatTrialDays(daysLeft: Int): String {
        return if (daysLeft == 1) {
            Strings.get("Testphase: noch 1 Tag")
        } else {
            Strings.get("Testphase: noch {0} Tage", daysLeft)
        }
    }

    /**
     * Meant for live input: keeps only A–Z and 0–9 after uppercasing, caps the body at 16
     * characters and joins groups of four with "-", so a partial key shows as it is typed.
     */
    fun formatLicenseKeyInput(input: String): String {
        val cleaned = buildString {
            for (c in input.uppercase()) {
                if (c in 'A'..'Z' || c in '0'..'9') append(c)
            }
        }
        if (cleaned.isEmpty()) return ""
        if (cleaned.length <= 3 && "".startsWith(cleaned)) return cleaned
        val body = if (cleaned.startsWith("")) cleaned.substring(3) else cleaned
        val capped = body.take(16)
        if (capped.isEmpty()) return ""
        return "" + capped.chunked(4).joinToString("-")
    }

    /**
     * Strict form of the above: the cleaned body must match keyRegex or the result is null, which
     * activateLicense reports as invalid_key before any network call.
     */
    fun formatLicenseKey(input: String): String? {
        val cleaned = buildString {
            for (c in input.uppercase()) {
                if (c in 'A'..'Z' || c in '0'..'9') append(c)
            }
        }
        val body = if (cleaned.length == 19 && cleaned.startsWith("")) {
            cleaned.substring(3)
        } else {
            cleaned
        }
        if (!body.matches(keyRegex)) return null
        return "" + body.chunked(4).joinToString("-")
    }

    fun getAccountUrl(): String {
        return "${getBaseUrl()}/konto.php"
    }

    fun getPublicKey(): PublicKey? {
        if (publicKeyLoaded) return publicKey
        // Without a context this returns without setting publicKeyLoaded, so a call after
        // initContext can still load the key.
        if (appContext == null) return null
        var key: PublicKey? = null
        try {
            // Removes the pattern and PEM markers, then picks the alphabet: a '-' or '_' left in
            // the text means URL-safe base64, otherwise standard decoding is used.
            val cleanKey = loadConfig().publicKey
                .replace(Regex(""), "")
                .removePrefix("")
                .removeSuffix("-----ENDPUBLICKEY-----")
            if (cleanKey.isNotEmpty()) {
                val useUrlSafe = cleanKey.contains('-') || cleanKey.contains('_')
                val flags = if (useUrlSafe) Base64.URL_SAFE or Base64.NO_WRAP else Base64.DEFAULT
                val keyBytes = Base64.decode(cleanKey, flags)
                key = KeyFactory.getInstance("").generatePublic(X509EncodedKeySpec(keyBytes))
            }
        } catch (_: Exception) {
            key = null
        }
        publicKey = key
        publicKeyLoaded = true
        return key
    }

    /**
     * Expects exactly two non-empty parts. The signature in the second part is checked over the
     * ASCII bytes of the first part as received, and only then is that part decoded as JSON.
     * Missing fields default to 0, "" or one seat, and JSON null company or email become "". Any
     * exception gives null.
     */
    fun parseToken(raw: String, deviceId: String): LicenseToken? {
        val publicKey = getPublicKey() ?: return null
        val parts = raw.trim().split(*charArrayOf())
        if (parts.size != 2 || parts[0].isEmpty() || parts[1].isEmpty()) return null
        return try {
            val signature = Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            val verifier = Signature.getInstance("")
            verifier.initVerify(publicKey)
            verifier.update(parts[0].toByteArray(Charsets.US_ASCII))
            // Verifying before parsing means an unsigned payload is never interpreted.
            if (!verifier.verify(signature)) return null

            val payloadBytes = Base64.decode(parts[0], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            val payload = JSONObject(String(payloadBytes, Charsets.UTF_8))
            val token = LicenseToken(
                raw = raw.trim(),
                type = payload.optString("type"),
                key = payload.optString("key"),
                device = payload.optString("device"),
                plan = payload.optString("plan"),
                seats = payload.optInt("seats", 1),
                company = if (payload.isNull("company")) "" else payload.optString("company"),
                email = if (payload.isNull("email")) "" else payload.optString("email"),
                expires = payload.optLong("exp", 0),
                issued = payload.optLong("", 0),
                nonce = payload.optString("nonce"),
                offlineUntil = payload.optLong("offline_until", 0),
                cert = payload.optString("cert"),
                beta = payload.optBoolean("beta", false),
                betaUntil = payload.optLong("beta_until", 0),
            )
            // Binds the token to this device; the id comparison ignores case.
            if (!token.device.equals(deviceId, ignoreCase = true)) return null
            // Only these two types are accepted, which lets licenseState tell license from trial
            // by type.
            if (token.type != "license" && token.type != "trial") return null
            token
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Reads the token from the response's "token" field and requires the expected type. The nonce
     * must match when one is expected, which ties the token to this request. The certificate is
     * compared only when both sides are present.
     */
    fun validateToken(
        ctx: Context,
        data: JSONObject?,
        expectedType: String,
        expectedNonce: String,
        expectedCert: String,
    ): LicenseToken? {
        val token = parseToken(data?.optString("token").orEmpty(), getDeviceId(ctx))
        if (token == null) return null
        val issuedSeconds = token.issued
        val cert = token.cert
        if (token.type != expectedType ||
            (expectedNonce.isNotBlank() && !token.nonce.equals(expectedNonce, ignoreCase = true)) ||
            (expectedCert.isNotBlank() && cert.isNotBlank() && !cert.equals(expectedCert, ignoreCase = true))
        ) {
            return null
        }
        // Ausstellungszeit des Servers als untere Grenze fuer die vertrauenswuerdige Uhrzeit
        if (issuedSeconds > 0) {
            // The issue time, in seconds, is stored as lastSeen in milliseconds; issued = 1000
            // gives 1,000,000. trustedTime then never returns less than this minus one day.
            getLicensePrefs(ctx).edit().putLong("lastSeen", issuedSeconds * 1_000L).apply()
        }
        return token
    }

    fun getDeviceName(): String {
        // Joins the non-blank parts; with both blank the name is "Android".
        return listOf(Build.MANUFACTURER ?: "", Build.MODEL ?: "")
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .ifBlank { "Android" }
    }

    /**
     * Blocks on network I/O; refresh calls it through Dispatchers.IO.
     */
    fun requestLicense(
        context: Context,
        action: String,
        body: JSONObject,
        enteredKey: String,
    ): CheckResult {
        val response = requestServerStatus(context, action, body)
        val data = response.data
        val result = response.result
        // The local tampered verdict (certificate mismatch or debuggable build) wins even when the
        // server answered ok, and it clears both tokens.
        if (response.tampered) {
            markTampered(context, response.errorMessage)
            return CheckResult(false, "tampered", getTamperedMessage(context))
        }
        val message = result.message
        val code = result.code
        if (!result.ok) {
            // A server-side tampered code also wipes the tokens. update_required keeps them but
            // stores the message and download link, which licenseState then reports.
            if (code == "tampered") {
                markTampered(context, message)
                return result
            }
            if (code == "update_required") {
                markUpdateRequired(context, message, data?.optString("download").orEmpty())
            }
            return result
        }
        // On success the token must pass validation against this request's nonce and certificate;
        // otherwise bad_token is returned and nothing is stored.
        val token = validateToken(context, data, "license", response.nonce, response.appCert)
            ?: return CheckResult(false, "bad_token")
        val editor = getLicensePrefs(context).edit().putString("licenseToken", token.raw)
        val tokenKey = token.key
        // Prefers the key from the token, so an invite activation with an empty entered key still
        // stores one when the token carries it, and clearing lastCode lifts earlier blocks.
        editor.putString("key", if (tokenKey.isNotBlank()) tokenKey else enteredKey)
            .remove("lastCode")
            .remove("lastMsg")
            .remove("updateUrl")
            .apply()
        storeBetaFlags(context, data, token, "licenseBeta", "licenseBetaUntil")
        markChecked(context)
        return result
    }

    /** Aktiviert die Lizenz mit dem eingegebenen Key. */
    suspend fun activateLicense(context: Context, key: String, plate: String): CheckResult {
        // Sets the context first because formatLicenseKey and the later calls may need the config.
        initContext(context)
        val normalized = formatLicenseKey(key)
            ?: return CheckResult(
                false,
                "invalid_key",
            )
        val body = JSONObject()
            .put("key", normalized)
            .put("device", getDeviceId(context))
            .put("device_name", getDeviceName())
            .put("plate", plate.trim())
        return requestLicense(context, "activate", body, normalized)

    }

    /**
     * Sends the stored key, possibly empty, with action "check". On a blocked code the license
     * token is dropped and the code stored, so refresh turns to requestTrial next time.
     */
    fun refreshLicense(context: Context): CheckResult {
        val key = getStoredKey(context)
        val body = JSONObject().put("key", key).put("device", getDeviceId(context))
        val result = requestLicense(context, "check", body, key)
        if (blockedCodes.contains(result.code)) {
            getLicensePrefs(context).edit().remove("licenseToken").putString("lastCode", result.code).apply()
        }
        return result
    }

    /**
     * A trial_over answer sets trialOver permanently, which ends the local grace trial in
     * licenseState. Success stores the trial token, its beta flags and lastCheck.
     */
    fun requestTrial(context: Context): CheckResult {
        val body = JSONObject().put("device", getDeviceId(context)).put("device_name", getDeviceName())
        val response = requestServerStatus(context, "trial", body)
        if (!response.result.ok) {
            if (response.result.code == "trial_over") getLicensePrefs(context).edit().putBoolean("trialOver", true).apply()
            return response.result
        }
        val token = validateToken(context, response.data, "trial", response.nonce, response.appCert)
            ?: return CheckResult(false, "bad_token")
        getLicensePrefs(context).edit().putString("trialToken", token.raw).apply()
        storeBetaFlags(context, response.data, token, "trialBeta", "trialBetaUntil")
        markChecked(context)
        return response.result
    }

    /**
     * Local data is removed only after the server confirms; the trial token and lastCode stay.
     */
    fun clearLicense(context: Context): CheckResult {
        initContext(context)
        val body = JSONObject().put("key", getStoredKey(context)).put("device", getDeviceId(context))
        val result = requestServerStatus(context, "deactivate", body).result
        if (result.ok) {
            getLicensePrefs(context).edit().remove("licenseToken").remove("key")
                .remove("licenseBeta").remove("licenseBetaUntil").apply()
        }
        return result
    }

    fun redeemInvite(context: Context, invite: String): CheckResult {
        initContext(context)
        val token = invite.trim()
        if (token.isBlank()) return CheckResult(false, "invalid_invite")
        // The plate is read from the "dispatch" preferences, and an empty entered key makes the
        // stored key come from the token alone.
        val plate = context.getSharedPreferences("dispatch", Context.MODE_PRIVATE).getString("plate", "").orEmpty()
        val body = JSONObject().put("invite_token", token)
            .put("device", getDeviceId(context))
            .put("device_name", getDeviceName())
            .put("plate", plate.trim())
        return requestLicense(context, "activate_invite", body, "")
    }

    fun formatBetaText(betaUntil: Long): String {
        // A value of 0 or less is shown as an open-ended beta.
        if (betaUntil > 0L) {
            return Strings.get("Kostenlose Beta – bis {0}", formatDate(betaUntil))
        }
        return Strings.get("Kostenlose Beta – alle Funktionen gratis")
    }

    @JvmStatic
    fun getBetaUntil(activity: AppCompatActivity): Long? {
        return getBetaUntilForState(activity, licenseState(activity))
    }

    fun getBetaUntilForState(context: Context, state: LicenseState): Long? {
        // Only LicenseInfo and Trial have a stored token; every other state returns null.
        val keys = when (state) {
            is LicenseInfo -> Triple("licenseToken", "licenseBeta", "licenseBetaUntil")
            is Trial -> Triple("trialToken", "trialBeta", "trialBetaUntil")
            else -> return null
        }
        val tokenKey = keys.first
        val betaKey = keys.second
        val betaUntilKey = keys.third
        val prefs = getLicensePrefs(context)
        // The stored flag is read first; if it is missing, the token is parsed again. A result of
        // 0 means beta without an end date, and null means not beta.
        if (prefs.getBoolean(betaKey, false)) {
            return prefs.getLong(betaUntilKey, 0L).coerceAtLeast(0L)
        }
        val raw = prefs.getString(tokenKey, null)
        if (raw != null) {
            val token = parseToken(raw, getDeviceId(context))
            if (token != null && (token.beta || token.plan == "beta")) {
                return token.betaUntil.coerceAtLeast(0L)
            }
        }
        return null
    }

    fun requestServerStatus(
        ctx: Context,
        action: String,
        body: JSONObject,
    ): ServerResponse {
        // Sixteen random bytes give a new 32-hex-character nonce per call, which validateToken
        // later requires the response token to echo.
        val nonceBytes = ByteArray(16)
        SecureRandom().nextBytes(nonceBytes)
        val nonce = nonceBytes.joinToString("") { "%02x".format(it) }
        val appCert = AppCertProvider.signatureHash(ctx)
        val expectedCert = loadConfig().appCert

        val flags = ctx.applicationInfo.flags
        val integrity = mutableListOf<String>()
        if ((flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) integrity.add("debuggable")
        if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) integrity.add("debugger")
        if (isHookDetected()) integrity.add("hook")
        val fingerprint = Build.FINGERPRINT.lowercase()
        val model = Build.MODEL.lowercase()
        val hardware = Build.HARDWARE.lowercase()
        // Any of these markers in the lowercased fingerprint, model or hardware string adds
        // "emulator".
        if (listOf("generic", "goldfish", "ranchu", "sdk_gphone", "", "emulator").any {
                fingerprint.contains(it) || model.contains(it) || hardware.contains(it)
            }
        ) {
            integrity.add("emulator")
        }
        if (Build.TAGS?.contains("test-keys") == true || suBinaryPresent()) integrity.add("root")
        // The certificate is compared only when both the configured and the actual hash are
        // non-blank.
        if (expectedCert.isNotBlank() && appCert.isNotBlank() && !appCert.equals(expectedCert, ignoreCase = true)) {
            integrity.add("cert_mismatch")
        }
        // Only these two findings mark the response as tampered locally; the others are just
        // reported to the server in the body.
        val tampered = integrity.contains("cert_mismatch") || integrity.contains("debuggable")

        // The caller's JSONObject is changed in place by these puts.
        body.put("nonce", nonce)
        body.put("app_cert", appCert)
        body.put("app_version", "")
        body.put("integrity", JSONArray(integrity))
        val url = "${getBaseUrl()}/api.php?action=$action"
        val lower = url.lowercase()
        // Klartext-HTTP nur fuer lokale Testserver
        val secure = lower.startsWith("https://") ||
            (lower.startsWith("http://") && (
                lower.startsWith("http://10.0.2.2") ||
                    lower.startsWith("http://localhost") ||
                    lower.startsWith("http://127.0.0.1")
                ))
        if (!secure) {
            return ServerResponse(CheckResult(false, "network", "insecure_url"), null, nonce, appCert, tampered, "")
        }
        var connection: HttpURLConnection
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = 10000
                connection.readTimeout = 15000
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.setRequestProperty("Accept", "application/json")
                connection.setRequestProperty("X-Client", "")
                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                val code = connection.responseCode
                // For non-2xx codes the error stream is read; if it is null, the text is empty,
                // JSON parsing fails, and a server error with the HTTP code is returned.
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                val responseBodyText = stream?.let { s ->
                    s.bufferedReader().use { reader -> reader.readText() }
                }
                val json = try {
                    JSONObject(responseBodyText.orEmpty())
                } catch (_: Exception) {
                    null
                }
                if (json == null) {
                    return ServerResponse(
                        CheckResult(false, "server", Strings.get("Fehler beim Lizenz-Server ({0})", code)),
                        null,
                        nonce,
                        appCert,
                        tampered,
                        "",
                    )
                }
                if (json.optBoolean("", false)) {
                    ServerResponse(CheckResult(true), json, nonce, appCert, tampered, "")
                } else {
                    val errorCode = json.optString("code")
                    ServerResponse(
                        CheckResult(
                            false,
                            errorCode.ifBlank { "server" },
                            json.optString("error"),
                        ),
                        json, nonce, appCert, tampered,
                        json.optString("error"),
                    )
                }
            } catch (e: Exception) {
                // Failures after the connection exists land here, and the finally block still
                // disconnects; the outer catch covers URL parsing and openConnection.
                ServerResponse(CheckResult(false, "network", e.message.orEmpty()), null, nonce, appCert, tampered, "")
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            ServerResponse(CheckResult(false, "network", e.message.orEmpty()), null, nonce, appCert, tampered, "")
        }
    }

    /**
     * True if any listed path exists; a security exception while checking counts as absent.
     */
    fun suBinaryPresent(): Boolean {
        return try {
            listOf(
                "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk",
                "/system/bin/.ext/.su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su",
                "/su/bin/su", "/system/sd/xbin/su", "/vendor/bin/su", "/magisk/.core/bin/su",
            ).any { File(it).exists() }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Each check runs in turn and stops at the first positive.
     */
    fun isHookDetected(): Boolean =
        mapsHookDetected() || xposedBridgePresent() || fridaPortOpen()

    // Sucht in den geladenen Bibliotheken des Prozesses nach bekannten Hook-Frameworks
    fun mapsHookDetected(): Boolean {
        return try {
            val maps = File("/proc/self/maps")
            // An unreadable maps file counts as no hook rather than as an error.
            if (!maps.canRead()) return false
            val markers = listOf(
                "frida", "", "gmain",
                "xposed", "lsposed", "edxp", "substrate", "riru", "",
            )
            // Lines are read lazily, and reading stops at the first line with a marker.
            maps.bufferedReader().useLines { lines ->
                lines.any { line ->
                    val lower = line.lowercase()
                    markers.any { lower.contains(it) }
                }
            }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Catches Throwable so that linkage errors, not only a missing class, count as absent.
     */
    fun xposedBridgePresent(): Boolean = try {
        Class.forName("de.robv.android.xposed.XposedBridge")
        true
    } catch (_: Throwable) {
        false
    }

    fun fridaPortOpen(): Boolean = try {
        // Success of a TCP connect within 50 milliseconds means something is listening, and that
        // counts as detected.
        Socket().use { socket ->
            socket.connect(
                InetSocketAddress("", 27042),
                50,
            )
        }
        true
    } catch (_: Exception) {
        false
    }

    fun markChecked(context: Context) {
        // Stored with trustedTime; refresh reads it to decide whether a recent check allows
        // skipping the network.
        getLicensePrefs(context).edit().putLong("lastCheck", trustedTime(context)).apply()
    }

    fun getActiveToken(ctx: Context): String {
        initContext(ctx)
        val prefs = getLicensePrefs(ctx)
        val deviceId = getDeviceId(ctx)
        val license = (prefs.getString("licenseToken", null) ?: "").trim()
        val trial = (prefs.getString("trialToken", null) ?: "").trim()
        // Returns the license if it parses; returns it even unparsed when the trial is empty or
        // invalid; otherwise returns the trial, which may be "".
        if (license.isNotEmpty() && parseToken(license, deviceId) != null ||
            (trial.isEmpty() || parseToken(trial, deviceId) == null) && license.isNotEmpty()
        ) {
            return license
        }
        return trial
    }

    fun getErrorMessage(code: String, serverMessage: String): String {
        // Known codes map to fixed texts. tampered and update_required prefer the server's
        // message; any other code uses the server message or a generic text with the code, or "?"
        // when the code is blank.
        when (code) {
            "invalid_key" -> return Strings.get("Bitte einen vollständigen Lizenzschlüssel eingeben (LKW-XXXX-XXXX-XXXX-XXXX)")
            "no_key" -> return Strings.get("Kein Lizenzschlüssel gespeichert")
            "unknown_key" -> return Strings.get("Lizenzschlüssel unbekannt")
            "not_activated" -> return Strings.get("Dieses Gerät wurde in der Lizenzverwaltung entfernt. Bitte den Schlüssel erneut aktivieren.")
            "seats_full" -> return Strings.get("Alle Plätze dieser Firmenlizenz sind belegt. In der Lizenzverwaltung ein Gerät entfernen.")
            "expired" -> return Strings.get("Lizenz abgelaufen")
            "blocked" -> return Strings.get("Lizenz gesperrt – bitte melden")
            "trial_over" -> return Strings.get("Die kostenlose Testphase ist abgelaufen.")
            "bad_token" -> return Strings.get("Ungültige Antwort vom Lizenz-Server")
            "network" -> return Strings.get("Keine Verbindung zum Lizenz-Server. Bitte Internetverbindung prüfen.")
            "offline" -> return Strings.get("Bitte mit dem Internet verbinden, um die Lizenz zu prüfen")
            "tampered" -> {
                if (serverMessage.isBlank()) return Strings.get("Diese App-Kopie ist verändert oder nicht offiziell. Bitte die Original-App installieren.")
                return serverMessage
            }
            "invalid_invite" -> return Strings.get("Einladung ungültig oder bereits verwendet")
            "update_required" -> {
                if (serverMessage.isBlank()) return Strings.get("Für dieses Konto ist ein App-Update erforderlich. Bitte die App aktualisieren.")
                return serverMessage
            }
        }
        if (serverMessage.isBlank()) {
            return Strings.get("Fehler beim Lizenz-Server ({0})", code.ifBlank { "?" })
        }
        return serverMessage
    }

    fun getStateMessage(reason: String): String {
        // Every other reason, trial_over included, maps to the trial-ended text.
        return when (reason) {
            "blocked" -> Strings.get("Lizenz gesperrt – bitte melden")
            "not_activated" -> Strings.get("Lizenz wurde von diesem Gerät entfernt")
            "update_required" -> Strings.get("App-Update erforderlich")
            "expired" -> Strings.get("Lizenz abgelaufen")
            "unknown_key" -> Strings.get("Lizenzschlüssel unbekannt")
            "tampered" -> Strings.get("App-Kopie nicht zulässig")
            "offline" -> Strings.get("Lizenz muss online geprüft werden")
            else -> Strings.get("Testphase abgelaufen")
        }
    }

    fun parseKeyText(text: String): String? {
        // Tries groupRegex anywhere in the text first, then the whole trimmed text against
        // tokenRegex. Both paths go through formatLicenseKey, so the result is null unless it
        // normalizes to a valid key.
        val grouped = groupRegex.find(text)
        if (grouped != null) return formatLicenseKey(grouped.groupValues.toList().joinToString(""))

        val trimmed = text.trim()
        if (trimmed.matches(tokenRegex)) return formatLicenseKey(text)

        return null
    }

    fun formatDate(epochSeconds: Long): String {
        // Converts seconds to milliseconds and formats in the device's default time zone.
        return SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(Date(epochSeconds * 1000))
    }

    fun isTrialOver(ctx: Context): Boolean {
        // True for any Blocked reason, including offline and tampered, not only for an ended
        // trial.
        return licenseState(ctx) is Blocked
    }

    fun markTampered(context: Context, message: String) {
        // Removes both tokens and records the code, so licenseState returns Blocked("tampered")
        // until a successful requestLicense clears lastCode.
        getLicensePrefs(context).edit()
            .remove("licenseToken")
            .remove("trialToken")
            .putString("lastCode", "tampered")
            .putString("lastMsg", message)
            .apply()
    }

    fun markUpdateRequired(context: Context, message: String, downloadUrl: String) {
        // Tokens stay, but licenseState checks this code before them and blocks.
        getLicensePrefs(context).edit()
            .putString("lastCode", "update_required")
            .putString("lastMsg", message)
            .putString("updateUrl", downloadUrl)
            .apply()
    }

    // Schuetzt vor zurueckgestellter Geraeteuhr: die zuletzt gesehene Zeit gilt als Untergrenze
    fun trustedTime(ctx: Context): Long {
        // With stored lastSeen T, a clock reading T − 2 days returns T, and T − 1 hour returns the
        // reading without a write. T + 2 minutes is returned and written back as the new floor.
        val prefs = getLicensePrefs(ctx)
        val observed = System.currentTimeMillis()
        val stored = prefs.getLong("lastSeen", 0L)
        val trusted = if (observed < stored - BACKDATE_GRACE_SECONDS * 1_000L) stored else observed
        if (trusted - stored > CLOCK_JUMP_TOLERANCE_MILLIS) prefs.edit().putLong("lastSeen", trusted).apply()
        return trusted
    }

    fun getPlanLabel(plan: String, seats: Int): String {
        // The beta plan uses the open-ended beta text.
        return when (plan) {
            "company" -> Strings.get("Firmenlizenz · {0} Plätze", seats)
            "beta" -> formatBetaText(0L)
            "single" -> Strings.get("Einzellizenz")
            else -> Strings.get("Lizenz")
        }
    }

    /**
     * Returns whether licenseState differs afterwards. A negative elapsed time, from a clock set
     * back, fails the 0 ≤ checks, so neither the throttle nor the skip applies. With force false
     * and the last attempt 10 minutes ago, it returns false at once.
     */
    suspend fun refresh(context: Context, force: Boolean): Boolean {
        initContext(context)
        if (!isConfigured()) return false
        val prefs = getLicensePrefs(context)
        val now = trustedTime(context)
        if (!force) {
            val sinceAttempt = now - prefs.getLong("lastAttempt", 0L)
            if (0L <= sinceAttempt && sinceAttempt < CHECK_MIN_INTERVAL_MILLIS) return false
        }
        val before = licenseState(context)
        val deviceId = getDeviceId(context)
        val sinceCheck = now - prefs.getLong("lastCheck", 0L)
        val checkedRecently = 0L <= sinceCheck && sinceCheck < OFFLINE_GRACE_MILLIS
        val noKey = getStoredKey(context).isBlank()
        val license = prefs.getString("licenseToken", null)?.let { parseToken(it, deviceId) }
        val trial = prefs.getString("trialToken", null)?.let { parseToken(it, deviceId) }
        val nowSeconds = now / 1000
        val minRemaining = TRIAL_MIN_DAYS_FOR_OFFLINE_PASS * 86400L
        // The skip needs a check within 24 hours and at least 3 days left on the license, or on
        // the trial when no license parses.
        if (!force && checkedRecently &&
            (if (license != null) license.expires - nowSeconds >= minRemaining
            else trial != null && trial.expires - nowSeconds >= minRemaining)
        ) {
            return false
        }
        // lastAttempt is written before the network call, so failed attempts also throttle the
        // next non-forced refresh.
        prefs.edit().putLong("lastAttempt", now).apply()
        try {
            // With no stored key, or a blocked code recorded, it requests a trial instead of
            // checking the license; errors are swallowed and only the state comparison reports the
            // outcome.
            if (!noKey && !blockedCodes.contains(prefs.getString("lastCode", null) ?: "")) {
                withContext(Dispatchers.IO) { refreshLicense(context) }
            } else {
                withContext(Dispatchers.IO) { requestTrial(context) }
            }
        } catch (_: Exception) {
        }
        return licenseState(context) != before
    }

    fun trialDescription(ctx: Context): String {
        val state = licenseState(ctx)
        // A beta end date, including 0, replaces any plan or trial text.
        val betaUntil = getBetaUntilForState(ctx, state)
        if (betaUntil != null) return formatBetaText(betaUntil)
        return when (state) {
            NotConfigured -> Strings.get("Lizenzsystem nicht aktiv")
            is LicenseInfo -> {
                val label = getPlanLabel(state.plan, state.seats)
                label + "" + Strings.get("gültig bis {0}", formatDate(state.expires))
            }
            is Trial -> formatTrialDays(state.days)
            is TrialGrace -> formatTrialDays(state.days)
            is Blocked -> getStateMessage(state.reason)
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
