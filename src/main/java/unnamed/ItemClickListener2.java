/*
 * Handles a dialog click by opening MainActivity's customer editor for one stored customer. The
 * clicked item index is never read, and both switch branches make the same call, so every actionId
 * ends in editCustomer with the customer given at construction.
 */
package unnamed;

import android.content.DialogInterface;

import de.garlavia.app.MainActivity;

public final class ItemClickListener2 implements DialogInterface.OnClickListener {
    // Selects which dialog action this listener performs.
    public final int actionId;
    public final MainActivity activity;
    /**
     * The customer passed to editCustomer on each click.
     */
    public final Customer target;

    public ItemClickListener2(MainActivity mainActivity, Customer customer, int i) {
        this.actionId = i;
        this.activity = mainActivity;
        this.target = customer;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int i) {
        switch (this.actionId) {
            case 0: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                mainActivity.editCustomer(this.target);
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                int startMode = MainActivity.startMode;
                mainActivity.editCustomer(this.target);
                return;
            }
        }
    }
}
