package unnamed

import android.content.Context
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * App updates: asks the app's server for the update manifest (checkNow), runs the update check
 * with its dialogs (checkAndPrompt, ActivityTaskCoroutine kind 1) and starts the download and
 * install of an offered version (downloadAndInstall, DialogClickListener's update kind).
 */
object UpdateChecker {

    /** The manifest lies on the app's own server, beside its api.php and datenschutz.php. */
    fun manifestUrl(ctx: Context): String = Account.getServerUrl(ctx) + "/update.json"

    /** Loads the manifest; an APK address missing there falls back to the server's last download link. */
    @JvmStatic
    fun checkNow(ctx: Context): UpdateInfo =
        fetchUpdateInfo(manifestUrl(ctx), Account.getLicensePrefs(ctx).getString("updateUrl", "") ?: "")

    /** Checks for a newer version and offers it; silently keeps quiet when there is none or the check fails. */
    suspend fun checkAndPrompt(activity: BaseActivity, silently: Boolean) = runActivityTask(1, activity, silently)

    /** Asks for the install permission if needed, then downloads the version with a progress dialog and installs it. */
    @JvmStatic
    fun downloadAndInstall(activity: BaseActivity, info: UpdateInfo) = DialogClickListener(activity, 11, info).onClick(null, 0)
}

/**
 * Fragt das Update-Manifest auf dem Server ab und mappt es auf
 * den expliziten Update-Snapshot.
 *
 * Der Cache-Buster haengt `t=<Minute>` an die URL an, damit kein
 * zwischengespeichertes Manifest geliefert wird.
 */
fun fetchUpdateInfo(url: String, defaultApkUrl: String): UpdateInfo {
    val q = if (url.contains('?')) "&" else "?"
    val busted = "$url${q}t=${System.currentTimeMillis() / 60_000}"
    val conn = URL(busted).openConnection() as HttpURLConnection
    conn.connectTimeout = 10_000
    conn.readTimeout = 30_000
    conn.instanceFollowRedirects = true
    conn.setRequestProperty("User-Agent", "GarlaVia-Android")
    conn.useCaches = false
    conn.setRequestProperty("Cache-Control", "no-cache")
    try {
        if (conn.responseCode != 200) error("Update-Server antwortet mit ${conn.responseCode}")
        val text = conn.inputStream.bufferedReader().readText()
        return parseUpdateInfo(text, defaultApkUrl)
    } finally {
        conn.disconnect()
    }
}

/** Liest das Update-Manifest. */
fun parseUpdateInfo(text: String, fallbackApkUrl: String): UpdateInfo {
    val obj = JSONObject(text)
    return UpdateInfo(
        versionCode = obj.getLong("versionCode"),
        versionName = obj.optString("versionName"),
        // Fallback, wenn `apk` leer ist.
        apkUrl = obj.optString("apk").ifBlank { fallbackApkUrl },
        notes = obj.optString("notes"),
    )
}
