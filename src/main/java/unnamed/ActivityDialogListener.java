package unnamed;

import android.content.DialogInterface;

import de.garlavia.app.OrdersActivity;

/**
 * A dialog button whose action belongs to the activity; kind picks the action and the activity's
 * type.
 */
public final class ActivityDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object activity;

    public ActivityDialogListener(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 2:
                // "Abbrechen" of the orders screen's credentials dialog: the orders are loaded
                // with the stored credentials (the dialog may have been shown instead of the first
                // load).
                ((OrdersActivity) activity).loadOrders();
                return;
            case 4:
                // "Weiter" of the update's permission hint: the system screen that allows this app
                // to install updates.
                android.app.Activity screen = (android.app.Activity) activity;
                screen.startActivity(new android.content.Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        android.net.Uri.parse("package:" + screen.getPackageName())));
                return;
        }
    }
}
