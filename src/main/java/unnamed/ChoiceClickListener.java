package unnamed;

import android.content.DialogInterface;

import de.garlavia.app.OrdersActivity;

/**
 * The reason pickers of an order: the picked reason goes to the dispatch server as the note of the
 * status. The argument order selects the status: (activity, order, reasons) rejects the order
 * ("abgelehnt"), (reasons, activity, order) reports a problem ("problem").
 */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final String status;
    public final OrdersActivity activity;
    public final Order order;
    public final String[] reasons;

    public ChoiceClickListener(OrdersActivity activity, Order order, String[] reasons) {
        this.status = "abgelehnt";
        this.activity = activity;
        this.order = order;
        this.reasons = reasons;
    }

    public ChoiceClickListener(String[] reasons, OrdersActivity activity, Order order) {
        this.status = "problem";
        this.activity = activity;
        this.order = order;
        this.reasons = reasons;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.confirmOrderStatus(order, status, reasons[which]);
    }
}
