package unnamed

import de.garlavia.app.LicenseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Aktiviert die Lizenz im Hintergrund und zeigt das Ergebnis in der Activity an. */
suspend fun activateLicense(activity: LicenseActivity, licenseKey: String, email: String) {
    val result = withContext(Dispatchers.IO) { LicenseManager.activateLicense(activity, licenseKey, email) }
    if (result.success) {
        // The key is cleared only on success, so a rejected key stays available for correction.
        activity.licenseKey = ""
        activity.setMessage("✓ ${tr("Lizenz aktiviert")}", false)
        activity.showToast(tr("Lizenz aktiviert"))
        activity.closeScreen()
    } else {
        activity.setMessage(result.message(), true)
    }
}
