package unnamed;

import android.view.View;
import android.widget.AdapterView;

import de.garlavia.app.OrdersActivity;

import java.util.ArrayList;

import kotlin.Pair;

/**
 * A tap on an order of the orders list offers its actions (DialogClickListener kind 5, each entry an
 * OrdersActivityAction): navigating there, its image when it has one, and while it is open
 * rejecting it (only while new), arrival, proof of delivery, done and a problem.
 */
public final class OrderItemClickListener implements AdapterView.OnItemClickListener {
    public final OrdersActivity activity;
    public final int kind;

    public OrderItemClickListener(OrdersActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Order order = (Order) activity.orders.get(position);
        ArrayList entries = new ArrayList();
        entries.add(new Pair("🧭 " + Strings.get("Navigieren"), new OrdersActivityAction(activity, order, 0)));
        if (order.hasImage) {
            entries.add(new Pair("🖼 " + Strings.get("Auftragsbild"), new OrdersActivityAction(activity, order, 5)));
        }
        if (order.isOpen()) {
            if ("neu".equals(order.status)) {
                entries.add(new Pair("❌ " + Strings.get("Ablehnen"), new OrdersActivityAction(activity, order, 4)));
            }
            entries.add(new Pair(activity.statusLabels.get("angekommen"), new OrdersActivityAction(activity, order, 6)));
            entries.add(new Pair("✍ " + Strings.get("Abliefernachweis"), new OrdersActivityAction(activity, order, 7)));
            entries.add(new Pair(activity.statusLabels.get("erledigt"), new OrdersActivityAction(activity, order, 8)));
            entries.add(new Pair("⚠️ " + Strings.get("Problem melden"), new OrdersActivityAction(activity, order, 9)));
        }
        new DialogClickListener(activity, 5, entries).onClick(null, position);
    }
}
