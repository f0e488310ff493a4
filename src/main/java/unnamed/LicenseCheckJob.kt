package unnamed

import de.garlavia.app.LicenseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Entfernt die Lizenz von diesem Gerät und zeigt das Ergebnis an. */
suspend fun removeLicenseFromDevice(activity: LicenseActivity) {
    // Only clearLicense runs on IO. The messages are set back on the caller's context.
    val result = withContext(Dispatchers.IO) { Account.clearLicense(activity) }
    if (result.ok) {
        activity.setMessage("✓ " + Strings.tr("Lizenz von diesem Gerät entfernt"), false)
    } else {
        activity.setMessage(result.message(), true)
    }
}

/** Firmenlizenz mit dem Einladungscode der Activity aktivieren. */
suspend fun activateCompanyLicense(activity: LicenseActivity) {
    // Read before switching to IO.
    val inviteToken = activity.inviteToken
    val result = withContext(Dispatchers.IO) {
        Account.redeemInvite(activity, inviteToken)
    }
    if (result.ok) {
        // Success clears any earlier error message. Failure resets inviteDone.
        activity.inviteDone = true
        activity.message = ""
        activity.messageIsError = false
        activity.showToast(Strings.tr("Firmenlizenz aktiviert"))
    } else {
        activity.inviteDone = false
        activity.message = result.message()
        activity.messageIsError = true
    }
}

/** Suspend-Lambda des Lizenz-Bildschirms: 0 entfernt die Lizenz vom Geraet, sonst Firmenlizenz per Einladung. */
class LicenseCheckJob(private val activity: LicenseActivity, private val kind: Int) : LicenseTask {
    override suspend fun run() = if (kind == 0) removeLicenseFromDevice(activity) else activateCompanyLicense(activity)
}
