package unnamed

import de.garlavia.app.LicenseActivity

/** Eine Aufgabe des Lizenz-Bildschirms, die im Hintergrund laeuft, waehrend die Activity busy ist. */
fun interface LicenseTask {
    suspend fun run()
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
