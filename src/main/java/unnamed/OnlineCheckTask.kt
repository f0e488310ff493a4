/*
 * Runs the license screen's online check on the IO dispatcher, shows the outcome on the screen and
 * closes a gating screen with RESULT_OK once the trial is not over.
 */
package unnamed

import de.garlavia.app.LicenseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** "Jetzt prüfen" des Lizenz-Bildschirms (auch StationFetcher im Lizenz-Modus). */
class OnlineCheckTask(private val payload: LicenseActivity) : LicenseTask {

    override suspend fun run() {
        checkLicense()
    }

    private suspend fun checkLicense(): Any? {
        val act = payload as LicenseActivity
        val result =
            when {
                // Blank stored key: only the second check runs
                Account.getStoredKey(act).isBlank() ->
                    withContext(Dispatchers.IO) { Account.requestTrial(act) }

                else -> {
                    // refreshLicense runs first; if it fails after the trial ended, requestTrial
                    // follows and replaces the result only on success, so a failed retry keeps the
                    // first error.
                    var res = withContext(Dispatchers.IO) { Account.refreshLicense(act) }
                    // First check failed while the trial is over: try the second check
                    if (!res.ok && Account.isTrialOver(act)) {
                        val act2 = withContext(Dispatchers.IO) { Account.requestTrial(act) }
                        if (act2.ok) res = act2
                    }
                    res
                }
            }
        when {
            // A failure coded "trial_over" gets the fixed text for that code; any other failure
            // shows the result's own message.
            result.ok -> act.setMessage(
                "✓ " + Strings.get("Geprüft – {0}",
                    Account.trialDescription(act)), false)
            result.code == "trial_over" -> act.setMessage(
                Account.getErrorMessage("trial_over", ""),
                true
            )
            else -> act.setMessage(result.message(), true)
        }
        // Runs after the message whatever the outcome, so a gating screen also closes after a
        // failed check while the trial still runs.
        if (act.licenseGate && !Account.isTrialOver(act)) {
            act.setResult(android.app.Activity.RESULT_OK)
            act.finish()
        }
        return Unit
    }
}
