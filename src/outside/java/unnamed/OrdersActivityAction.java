package unnamed;

import android.content.Intent;
import android.widget.ImageView;

import de.garlavia.app.OrdersActivity;
import de.garlavia.app.PodActivity;

import java.util.ArrayList;

public final class OrdersActivityAction implements ResultSupplier {
    public final int kind;
    public final OrdersActivity activity;
    public final Order order;

    public OrdersActivityAction(OrdersActivity activity, Order order, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.order = order;
    }

    @Override
    public final Object get() {
        int k = kind;
        Order order = this.order;
        OrdersActivity activity = this.activity;
        Unit unit = Unit.INSTANCE;
        switch (k) {
            case 0: {
                int flags = OrdersActivity.NO_FLAGS;
                activity.onOrderSelected(order);
                return unit;
            }
            case 1: {
                int flags = OrdersActivity.NO_FLAGS;
                activity.onOrderSelected(order);
                return unit;
            }
            case 2: {
                int flags = OrdersActivity.NO_FLAGS;
                activity.onOrderSelected(order);
                return unit;
            }
            case 3: {
                int flags = OrdersActivity.NO_FLAGS;
                activity.onOrderSelected(order);
                return unit;
            }
            case 4: {
                // Reject order: choose a reason
                int flags = OrdersActivity.NO_FLAGS;
                String[] ss = {"Keine Kapazit\u00e4t / LKW voll", "Zeitfenster nicht schaffbar", "Lenkzeit erreicht", "Fahrzeug passt nicht (Ma\u00dfe/Gewicht)", "Sonstiges"};
                AlertDialogBuilder v = new AlertDialogBuilder(activity);
                String s = Strings.localize("Auftrag ablehnen \u2013 Grund?");
                ((AlertParams) v.params).title = s;
                ArrayList list = new ArrayList(5);
                for (int index = 0; index < 5; index++) {
                    list.add(Strings.localize(ss[index]));
                }
                v.setItems((CharSequence[]) list.toArray(new String[0]), new ChoiceClickListener(activity, order, ss));
                DialogUtils.addNegativeButton("Abbrechen", new Object[0], v, null);
                return unit;
            }
            case 5: {
                // Show the order image in a dialog and load it in the background
                int flags = OrdersActivity.NO_FLAGS;
                OrdersActivity activity1;
                ImageView view = new ImageView(activity1 = activity);
                view.setAdjustViewBounds(true);
                view.setPadding(16, 16, 16, 16);
                AlertDialogBuilder v = new AlertDialogBuilder(activity1);
                String s = Strings.localize("Auftragsbild");
                AlertParams r = (AlertParams) v.params;
                r.title = s;
                r.view = view;
                v.setPositiveButton(Strings.localize("Schlie\u00dfen"), null);
                Dialog dialog = v.create();
                CoroutineLauncher.launch(LifecycleScopeKt.getLifecycleCoroutineScope(activity1), null, new ActionCoroutine(activity1, order, view, dialog, null, 6), 3);
                return unit;
            }
            case 6: {
                int flags = OrdersActivity.NO_FLAGS;
                activity.confirmOrderStatus(order, "angekommen", "");
                return unit;
            }
            case 7: {
                // Open the proof-of-delivery screen
                ActivityLauncher ordersLauncher = activity.ordersLauncher;
                Intent intent = new Intent(activity, PodActivity.class).putExtra("order_id", order.id);
                Iterable iterable = Lists.asList(new String[]{order.customer, order.formatAddress()});
                ArrayList list = new ArrayList();
                for (Object item : iterable) {
                    Object o1;
                    Object o2 = o1 = item;
                    if (!StringUtils.isBlank((String) o1)) list.add(o2);
                }
                ordersLauncher.launch(intent.putExtra("title", CollectionUtils3.join(list, "\n", null, 62)));
                return unit;
            }
            case 8: {
                int flags = OrdersActivity.NO_FLAGS;
                activity.confirmOrderStatus(order, "erledigt", "");
                return unit;
            }
            default: {
                // Report a problem: choose a reason
                int flags = OrdersActivity.NO_FLAGS;
                String[] ss = {"Stau / Versp\u00e4tung", "Kunde nicht erreichbar", "Ware besch\u00e4digt", "Annahme verweigert", "Zufahrt nicht m\u00f6glich", "Sonstiges \u2026"};
                AlertDialogBuilder v = new AlertDialogBuilder(activity);
                String s = Strings.localize("Problem melden");
                ((AlertParams) v.params).title = s;
                ArrayList list = new ArrayList(6);
                for (int index = 0; index < 6; index++) {
                    list.add(Strings.localize(ss[index]));
                }
                v.setItems((CharSequence[]) list.toArray(new String[0]), new ChoiceClickListener(ss, activity, order));
                v.create();
                return unit;
            }
        }
    }
}
