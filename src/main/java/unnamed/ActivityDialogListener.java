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
        }
    }
}
