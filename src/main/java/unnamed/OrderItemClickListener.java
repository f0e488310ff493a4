package unnamed;

import android.view.View;
import android.widget.AdapterView;

import de.garlavia.app.OrdersActivity;

/** A tap on an order of the orders list selects it. */
public final class OrderItemClickListener implements AdapterView.OnItemClickListener {
    public final OrdersActivity activity;
    public final int kind;

    public OrderItemClickListener(OrdersActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onOrderSelected((Order) activity.orders.get(position));
    }
}
