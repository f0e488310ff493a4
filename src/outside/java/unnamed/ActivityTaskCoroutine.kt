package unnamed

import android.os.Build
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import de.garlavia.app.MainActivity
import de.garlavia.app.WerksActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Hintergrundaufgaben der Activities:
 *  - 0: Lizenzprüfung in der MainActivity.
 *  - 1: Update-Prüfung, bietet bei neuerer Version die Installation an.
 *  - sonst: Suche in der WerksActivity anhand der Eingabe. */
suspend fun runActivityTask(taskKind: Int, activity: BaseActivity, silently: Boolean) {
    when (taskKind) {
        0 -> {
            // A task kind that does not match the activity type throws ClassCastException.
            activity as MainActivity
            val ok = Account.refresh(activity, force = !silently)
            // The activity may have closed during the check, so navigation runs only if it is
            // still open.
            if (ok && !activity.isFinishing) activity.handleNavigationState()
        }
        1 -> {
            val info = try {
                withContext(Dispatchers.IO) { UpdateChecker.checkNow(activity) }
            } catch (e: Exception) {
                if (!silently) {
                    Toast.makeText(activity, tr("Update-Prüfung nicht möglich: {0}",
                        e.message ?: tr("kein Netz")),
                        Toast.LENGTH_LONG).show()
                }
                // A failed check ends the task. The toast appears only for non-silent runs.
                return
            }
            if (activity.isFinishing) return
            val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            @Suppress("DEPRECATION")
            val curCode = if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode
                else packageInfo.versionCode.toLong()
            var curName = "?"
            // An equal or lower remote code means there is no update. curName stays "?" if
            // versionName is missing or the lookup throws.
            if (info.versionCode <= curCode) {
                if (!silently) {
                    try {
                        activity.packageManager.getPackageInfo(activity.packageName, 0).versionName?.let { curName = it }
                    } catch (e: Exception) {
                    }
                    Toast.makeText(activity, tr("Spedinavi ist aktuell (Version {0})", curName), Toast.LENGTH_LONG).show()
                }
                return
            }
            val notes = info.notes
            try {
                activity.packageManager.getPackageInfo(activity.packageName, 0).versionName?.let { curName = it }
            } catch (e: Exception) {
            }
            AlertDialog.Builder(activity)
                .setTitle(tr("Update verfügbar"))
                .setMessage(tr("Neue Version {0} ist da (installiert: {1}).", info.versionName, curName) + "\n\n"
                    + (if (notes.isNotBlank()) notes + "\n\n" else "")
                    + tr("Die App wird heruntergeladen und über die vorhandene installiert.") + " "
                    + tr("Deine Kunden, Profile und Einstellungen bleiben erhalten."))
                .setPositiveButton(tr("Jetzt aktualisieren")) { _, _ -> UpdateChecker.downloadAndInstall(activity, info) }
                .setNegativeButton(tr("Später"), null).show()
        }
        else -> {
            activity as WerksActivity
            // Only non-silent runs wait 300 ms, and the input is read after the wait.
            if (!silently) delay(300)
            val text = activity.input.text.toString()
            // While a previous search job is active, no refresh is started.
            if (activity.centerPosition != null) { if (activity.searchJob?.isActive != true) activity.refreshResults(text) }
            else {
                val (matchedPlant, radius) = PlantDirectory.matchPlaceName(text)
                // A place match is used only together with a non-blank radius. Otherwise the main
                // list is filtered by the text.
                if (matchedPlant != null && !radius.isBlank())
                    activity.startSearch("${matchedPlant.name} · ${matchedPlant.city}", matchedPlant.location(), matchedPlant.radius, radius, forceExact = false)
                else activity.showMainList(text)
            }
        }
    }
}
