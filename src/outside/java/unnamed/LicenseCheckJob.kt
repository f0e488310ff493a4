package unnamed

import de.garlavia.app.LicenseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Entfernt die Lizenz von diesem Gerät und zeigt das Ergebnis an. */
suspend fun removeLicenseFromDevice(activity: LicenseActivity) {
    // Only clearLicense runs on IO. The messages are set back on the caller's context.
    val result = withContext(Dispatchers.IO) { clearLicense(activity) }
    if (result.isSuccess) {
        activity.setMessage("✓ " + tr("Lizenz von diesem Gerät entfernt"), isError = false)
    } else {
        activity.setMessage(result.errorMessage(), isError = true)
    }
}

/** Firmenlizenz mit dem Einladungscode der Activity aktivieren. */
suspend fun activateCompanyLicense(activity: LicenseActivity) {
    // Read before switching to IO.
    val inviteToken = activity.inviteToken
    val result = withContext(Dispatchers.IO) {
        redeemInvite(activity, inviteToken)
    }
    if (result.isSuccess) {
        // Success clears any earlier error message. Failure resets inviteDone.
        activity.inviteDone = true
        activity.statusMessage = ""
        activity.statusIsError = false
        activity.showToast(tr("Firmenlizenz aktiviert"))
    } else {
        activity.inviteDone = false
        activity.statusMessage = result.errorMessage()
        activity.statusIsError = true
    }
}
