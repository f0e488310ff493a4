/*
 * Runs one of three background jobs for an activity, chosen by an integer kind: 0 refreshes the
 * account and then updates navigation in MainActivity, 1 checks for a newer app version on the IO
 * dispatcher and offers to install it in a dialog, and any other kind runs the search from
 * WerksActivity's input field. ActivityTaskCoroutine wraps the function as a suspend lambda that
 * takes a CoroutineScope. The silently flag turns off toasts and the 300 ms wait, and for kind 0
 * it decides whether the refresh is forced.
 */
package unnamed

import android.os.Build
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import de.garlavia.app.MainActivity
import de.garlavia.app.WerksActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Runs runActivityTask(kind, activity, silently) in a scope; the completion argument is not used,
 * launch starts the body. Without a kind (the search field of the WerksActivity) it is the plant
 * search, kind 2.
 */
class ActivityTaskCoroutine(private val activity: BaseActivity, private val silently: Boolean, completion: Continuation<*>?, private val kind: Int) : suspend (CoroutineScope) -> Unit {

    /**
     * The argument order differs from the primary constructor, and kind 2 lands in the else branch
     * of runActivityTask.
     */
    constructor(silently: Boolean, activity: WerksActivity, completion: Continuation<*>?) : this(activity, silently, completion, 2)

    /**
     * The scope is not used; only the stored kind, activity and flag decide what runs.
     */
    override suspend fun invoke(scope: CoroutineScope) = runActivityTask(kind, activity, silently)
}

/** Hintergrundaufgaben der Activities:
 *  - 0: Lizenzprüfung in der MainActivity.
 *  - 1: Update-Prüfung, bietet bei neuerer Version die Installation an.
 *  - sonst: Suche in der WerksActivity anhand der Eingabe. */
suspend fun runActivityTask(taskKind: Int, activity: BaseActivity, silently: Boolean) {
    when (taskKind) {
        0 -> {
            activity as MainActivity
            // A refresh the user starts (silently false) is forced; a silent one is not.
            val ok = Account.refresh(activity, force = !silently)
            // The activity may have closed while the refresh was suspended, so navigation is only
            // touched if it is still alive.
            if (ok && !activity.isFinishing) activity.handleNavigationState()
        }
        1 -> {
            val info = try {
                // Any exception from the check ends the task here; the user sees it only when not
                // silent.
                withContext(Dispatchers.IO) { UpdateChecker.checkNow(activity) }
            } catch (e: Exception) {
                if (!silently) {
                    Toast.makeText(activity, Strings.tr("Update-Prüfung nicht möglich: {0}",
                        e.message ?: Strings.tr("kein Netz")),
                        Toast.LENGTH_LONG).show()
                }
                return
            }
            if (activity.isFinishing) return
            val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            // From API 28 the long version code is read; older devices widen the int code.
            @Suppress("DEPRECATION")
            val curCode = if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode
                else packageInfo.versionCode.toLong()
            var curName = "?"
            // An equal or lower remote code counts as current, e.g. remote 41 against installed 41
            // gives the "up to date" toast.
            if (info.versionCode <= curCode) {
                if (!silently) {
                    try {
                        // If the name lookup fails or yields null, the text shows "?".
                        activity.packageManager.getPackageInfo(activity.packageName, 0).versionName?.let { curName = it }
                    } catch (e: Exception) {
                    }
                    Toast.makeText(activity, Strings.tr("Spedinavi ist aktuell (Version {0})", curName), Toast.LENGTH_LONG).show()
                }
                return
            }
            val notes = info.notes
            try {
                activity.packageManager.getPackageInfo(activity.packageName, 0).versionName?.let { curName = it }
            } catch (e: Exception) {
            }
            // Reached only when the remote code is higher; release notes are added only if not
            // blank, and the download starts from the positive button.
            AlertDialog.Builder(activity)
                .setTitle(Strings.tr("Update verfügbar"))
                .setMessage(Strings.tr("Neue Version {0} ist da (installiert: {1}).", info.versionName, curName) + "\n\n"
                    + (if (notes.isNotBlank()) notes + "\n\n" else "")
                    + Strings.tr("Die App wird heruntergeladen und über die vorhandene installiert.") + " "
                    + Strings.tr("Deine Kunden, Profile und Einstellungen bleiben erhalten."))
                .setPositiveButton(Strings.tr("Jetzt aktualisieren")) { _, _ -> UpdateChecker.downloadAndInstall(activity, info) }
                .setNegativeButton(Strings.tr("Später"), null).show()
        }
        else -> {
            activity as WerksActivity
            // Waits before reading the field, unless silent.
            if (!silently) delay(300)
            val text = activity.inputField.text.toString()
            // With a center set, results are refreshed only if no search job is active; a null job
            // counts as inactive.
            if (activity.centerPosition != null) { if (activity.searchJob?.isActive != true) activity.refreshResults(text) }
            else {
                // A matched plant plus a non-blank radius starts a new search; anything else shows
                // the main list filtered by the text.
                val (matchedPlant, radius) = PlaceParser.cityQuery(text)
                if (matchedPlant != null && !radius.isBlank())
                    activity.startSearch("${matchedPlant.name} · ${matchedPlant.city}", matchedPlant.center, matchedPlant.radius, radius, false)
                else activity.showMainList(text)
            }
        }
    }
}
