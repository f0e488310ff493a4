package unnamed;

import de.garlavia.app.LicenseActivity;

/**
 * Maps an action code to one effect on the activity; codes above 15 fall to finishWithResult.
 */
public final class LicenseActionTask implements ResultSupplier {
    public final int action;
    public final LicenseActivity activity;

    public LicenseActionTask(LicenseActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object execute() {
        int label = this.action;
        // Always returns Unit.INSTANCE; each action runs for its side effects.
        Unit result = Unit.INSTANCE;
        LicenseActivity activity = this.activity;
        // Several codes share an effect: 0 and 12 close, 3 and 8 finish, 7, 9 and 14 check the
        // license, 6, 10 and 15 open the account page.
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
                // Clears the token and message, and refreshes only while the activity is not busy.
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
                LicenseManager manager = LicenseManager.INSTANCE;
                // A slash is appended to the base URL before opening it.
                activity.openUrl(LicenseManager.getBaseUrl() + "/");
                break;
            case 6:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                manager = LicenseManager.INSTANCE;
                activity.openUrl(LicenseManager.getAccountUrl());
                break;
            case 7:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                activity.checkLicense();
                break;
            case 8:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                activity.finishWithResult();
                break;
            case 9:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                activity.checkLicense();
                break;
            case 10:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                manager = LicenseManager.INSTANCE;
                activity.openUrl(LicenseManager.getAccountUrl());
                break;
            case 11:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                // Asks before removing the license from this device; the positive button hands off
                // to DialogClickListener2 with action 1.
                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                ((AlertParams) builder.params).title = Strings.get("Lizenz von diesem Gerät entfernen?");
                ((AlertParams) builder.params).message = Strings.get("Der Platz wird frei und kann auf einem anderen Gerät genutzt werden. Auf diesem Gerät ist Spedinavi danach nur noch nutzbar, solange die Testphase läuft.");
                builder.setPositiveButton(Strings.get("Entfernen"), new DialogClickListener2(1, activity));
                DialogUtils.addNegativeButton("Abbrechen", new Object[0], builder, null);
                break;
            case 12:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                activity.closeScreen();
                break;
            case 13:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                // Runs ActivityTaskCoroutine in the activity's lifecycle coroutine scope, so the
                // work is tied to the activity's lifecycle.
                LifecycleCoroutineKt.launch$default(LifecycleScopeKt.getLifecycleCoroutineScope(activity), null, new ActivityTaskCoroutine(activity, false, null, 1), 3);
                break;
            case 14:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                activity.checkLicense();
                break;
            case 15:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                manager = LicenseManager.INSTANCE;
                activity.openUrl(LicenseManager.getAccountUrl());
                break;
            default:
                defExternalized = LicenseActivity.DEF_EXTERNALIZED;
                activity.finishWithResult();
        }

        return result;
    }
}
