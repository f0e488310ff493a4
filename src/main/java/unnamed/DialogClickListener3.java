package unnamed;

import android.content.DialogInterface;

import de.garlavia.app.MainActivity;

/**
 * The clicked button index is ignored; only kind decides the action (showOrderDialog's buttons).
 */
public final class DialogClickListener3 implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final int kind;
    public final Order item;

    public DialogClickListener3(MainActivity activity, Order item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // kind 0 accepts the order (driving there), and any other kind opens the reject dialog for it.
        if (kind == 0) {
            int wordInstance = MainActivity.startMode;

            activity.acceptOrder(item);
        } else {
            int wordInstance2 = MainActivity.startMode;

            activity.showRejectOrderDialog(item);
        }
    }
}
