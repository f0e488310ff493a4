package unnamed

import de.garlavia.app.LicenseActivity
import kotlinx.coroutines.CoroutineScope

/** Eine Aufgabe des Lizenz-Bildschirms, die im Hintergrund laeuft, waehrend die Activity busy ist. */
fun interface LicenseTask {
    suspend fun run()
}

/** Startet eine LicenseTask im Lifecycle-Scope der Activity (LicenseActivity.runBusyTask). */
class ActionSuspendLambda(private val task: LicenseTask, private val activity: LicenseActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = runLicenseTask(activity, task)
}

internal suspend fun runLicenseTask(activity: LicenseActivity, task: LicenseTask) {
    try {
        task.run()
    } finally {
        activity.busy = false
        if (!activity.isFinishing()) {
            activity.refreshContent()
        }
    }
}
