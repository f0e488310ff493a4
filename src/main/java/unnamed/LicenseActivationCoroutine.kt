package unnamed

import de.garlavia.app.LicenseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Aktiviert die Lizenz im Hintergrund und zeigt das Ergebnis in der Activity an. */
suspend fun activateLicense(activity: LicenseActivity, licenseKey: String, email: String) {
    val result = withContext(Dispatchers.IO) { Account.activateLicense(activity, licenseKey, email) }
    if (result.ok) {
        // The key is cleared only on success, so a rejected key stays available for correction.
        activity.licenseKey = ""
        activity.setMessage("✓ ${Strings.tr("Lizenz aktiviert")}", false)
        activity.showToast(Strings.tr("Lizenz aktiviert"))
        activity.closeScreen()
    } else {
        activity.setMessage(result.message(), true)
    }
}

/** Suspend-Lambda zu activateLicense, von LicenseActivity.activateKey gestartet. */
class LicenseActivationCoroutine(
    private val activity: LicenseActivity,
    private val licenseKey: String,
    private val plate: String,
) : LicenseTask {
    override suspend fun run() = activateLicense(activity, licenseKey, plate)
}
