/*
 * Runs one order action from the orders screen, chosen by kind, and returns Unit. Kinds 0 to 3 all
 * select the order. Kind 4 and the default branch open reason-choice dialogs, kind 5 shows the
 * order image, and kinds 6 and 8 confirm a status. Kind 7 opens the proof-of-delivery screen
 * through the activity's result launcher. Any kind outside 0 to 8 opens the problem dialog.
 */
package unnamed;

import android.content.Intent;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import de.garlavia.app.OrdersActivity;
import de.garlavia.app.PodActivity;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class OrdersActivityAction implements Function0<Object> {
    public final int kind;
    public final OrdersActivity activity;
    public final Order order;

    public OrdersActivityAction(OrdersActivity activity, Order order, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.order = order;
    }

    @Override
    public final Object invoke() {
        int k = kind;
        Order order = this.order;
        OrdersActivity activity = this.activity;
        Unit unit = Unit.INSTANCE;
        switch (k) {
            // These four kinds make the same call, so changing one means checking the other three.
            case 0: {
                activity.onOrderSelected(order);
                return unit;
            }
            case 1: {
                activity.onOrderSelected(order);
                return unit;
            }
            case 2: {
                activity.onOrderSelected(order);
                return unit;
            }
            case 3: {
                activity.onOrderSelected(order);
                return unit;
            }
            case 4: {
                // Reject order: choose a reason
                String[] ss = {"Keine Kapazit\u00e4t / LKW voll", "Zeitfenster nicht schaffbar", "Lenkzeit erreicht", "Fahrzeug passt nicht (Ma\u00dfe/Gewicht)", "Sonstiges"};
                AlertDialog.Builder v = new AlertDialog.Builder(activity);
                String s = Strings.localize("Auftrag ablehnen \u2013 Grund?");
                v.setTitle(s);
                // The loop bound 5 equals the length of ss and must change if a reason is added or
                // removed.
                ArrayList list = new ArrayList(5);
                for (int index = 0; index < 5; index++) {
                    list.add(Strings.localize(ss[index]));
                }
                v.setItems((CharSequence[]) list.toArray(new String[0]), new ChoiceClickListener(activity, order, ss));
                // A null listener on the negative button means it only dismisses the dialog.
                v.setNegativeButton(Strings.localize("Abbrechen"), null).show();
                return unit;
            }
            case 5: {
                // Show the order image in a dialog and load it in the background
                OrdersActivity activity1;
                ImageView view = new ImageView(activity1 = activity);
                view.setAdjustViewBounds(true);
                // setPadding takes raw pixels, so the 16 on each side is not scaled by screen
                // density.
                view.setPadding(16, 16, 16, 16);
                AlertDialog.Builder v = new AlertDialog.Builder(activity1);
                String s = Strings.localize("Auftragsbild");
                v.setTitle(s);
                v.setView(view);
                v.setPositiveButton(Strings.localize("Schlie\u00dfen"), null);
                // The shown dialog is kept so that the background coroutine receives it together
                // with the image view.
                AlertDialog dialog = v.show();
                // Launched in the activity's lifecycleScope, so the load is cancelled when the
                // activity is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity1), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActionCoroutine(activity1, order, view, dialog, null, 6));
                return unit;
            }
            case 6: {
                // Kinds 6 and 8 differ only in the status text, and both pass an empty third
                // argument.
                activity.confirmOrderStatus(order, "angekommen", "");
                return unit;
            }
            case 7: {
                // Open the proof-of-delivery screen
                ActivityResultLauncher ordersLauncher = activity.ordersLauncher;
                // The order id goes to PodActivity as the "order_id" extra.
                Intent intent = new Intent(activity, PodActivity.class).putExtra("order_id", order.id);
                // The title joins the customer and the formatted address with a newline and skips
                // blank parts. With a blank customer, the title is just the address; if both are
                // blank, it is empty.
                Iterable iterable = Arrays.asList(new String[]{order.customer, order.formatAddress()});
                ArrayList list = new ArrayList();
                for (Object item : iterable) {
                    Object o1;
                    Object o2 = o1 = item;
                    if (!StringsKt.isBlank((String) o1)) list.add(o2);
                }
                ordersLauncher.launch(intent.putExtra("title", CollectionsKt.joinToString(list, "\n", "", "", -1, "...", null)));
                return unit;
            }
            case 8: {
                activity.confirmOrderStatus(order, "erledigt", "");
                return unit;
            }
            default: {
                // Report a problem: choose a reason
                String[] ss = {"Stau / Versp\u00e4tung", "Kunde nicht erreichbar", "Ware besch\u00e4digt", "Annahme verweigert", "Zufahrt nicht m\u00f6glich", "Sonstiges \u2026"};
                AlertDialog.Builder v = new AlertDialog.Builder(activity);
                String s = Strings.localize("Problem melden");
                v.setTitle(s);
                ArrayList list = new ArrayList(6);
                for (int index = 0; index < 6; index++) {
                    list.add(Strings.localize(ss[index]));
                }
                v.setItems((CharSequence[]) list.toArray(new String[0]), new ChoiceClickListener(ss, activity, order));
                // Unlike the reject dialog, this one has no cancel button, so it closes only by
                // picking a reason or by dismissing it.
                v.show();
                return unit;
            }
        }
    }
}
