package unnamed;

import de.garlavia.app.OrdersActivity;

/**
 * The orders screen's callback after a company change: kind 0 (Navi-ID dialog) refreshes the
 * driver buttons, any other kind (company picker, answered company request) reloads the orders,
 * which refreshes the buttons too.
 */
public final class OrdersCallback extends FirmsHolder {
    public final OrdersActivity activity;
    public final int kind;

    public OrdersCallback(OrdersActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void refresh() {
        if (kind == 0) {
            activity.refreshDriverButtons();
        } else {
            activity.loadOrders();
        }
    }
}
