/*
 * Turns an integer action code into one action on a LicenseActivity, so a single Function0 class
 * can serve as many different callbacks. The activity and code are fixed at construction. invoke
 * switches on the code and then does one of four things: it calls an activity method, opens an
 * account URL, shows a confirmation dialog or launches a coroutine. Several codes share a
 * behavior, and any code outside 0 to 15 falls to the default branch, which calls
 * finishWithResult.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import de.garlavia.app.LicenseActivity;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class LicenseActionTask implements Function0<Object> {
    public final int action;
    public final LicenseActivity activity;

    public LicenseActionTask(LicenseActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * Codes 3 and 8 and every unlisted code call finishWithResult. Codes 7, 9 and 14 call
     * checkNow, and 6, 10 and 15 open the account URL. Codes 0 and 12 call closeScreen.
     */
    @Override
    public final Object invoke() {
        int label = this.action;
        Unit result = Unit.INSTANCE;
        LicenseActivity activity = this.activity;
        switch (label) {
            case 0:
                int defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                activity.closeScreen();
                break;
            case 1:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                activity.activateInvite();
                break;
            case 2:
                // Clears the invite token and message before redrawing. While a busy task runs the
                // redraw is skipped, so the cleared state shows only when refreshContent is next
                // called.
                activity.inviteToken = "";
                activity.message = "";
                if (!activity.busy) {
                    activity.refreshContent();
                }
                break;
            case 3:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                activity.finishWithResult();
                break;
            case 4:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                activity.activateKey();
                break;
            case 5:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                Account manager = Account.INSTANCE;
                // Opens the account base URL with a single slash appended, unlike codes 6, 10 and
                // 15, which open the account URL itself.
                activity.openUrl(manager.getBaseUrl() + "/");
                break;
            case 6:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                manager = Account.INSTANCE;
                activity.openUrl(manager.getAccountUrl());
                break;
            case 7:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                activity.checkNow();
                break;
            case 8:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                activity.finishWithResult();
                break;
            case 9:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                activity.checkNow();
                break;
            case 10:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                manager = Account.INSTANCE;
                activity.openUrl(manager.getAccountUrl());
                break;
            case 11:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                // Asks for confirmation first. Only the positive button starts a busy task,
                // running LicenseCheckJob with code 0 under a progress message. The negative
                // button has no listener and just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(Strings.get("Lizenz von diesem Gerät entfernen?"));
                builder.setMessage(Strings.get("Der Platz wird frei und kann auf einem anderen Gerät genutzt werden. Auf diesem Gerät ist Spedinavi danach nur noch nutzbar, solange die Testphase läuft."));
                builder.setPositiveButton(Strings.get("Entfernen"), (dialog, which) -> activity.runBusyTask(Strings.get("Lizenz wird entfernt …"), new LicenseCheckJob(activity, 0)));
                builder.setNegativeButton(Strings.get("Abbrechen"), null).show();
                break;
            case 12:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                activity.closeScreen();
                break;
            case 13:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                // Launches ActivityTaskCoroutine on the activity's lifecycle scope, so the work is
                // cancelled once that lifecycle is destroyed. It runs with no extra context and
                // the default start.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityTaskCoroutine(activity, false, null, 1));
                break;
            case 14:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                activity.checkNow();
                break;
            case 15:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                manager = Account.INSTANCE;
                activity.openUrl(manager.getAccountUrl());
                break;
            default:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                activity.finishWithResult();
        }

        // The return value carries no result, because every branch yields Unit.
        return result;
    }
}
