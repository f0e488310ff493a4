/*
 * Handles a tap on a list row by calling into MainActivity, with the action picked by the list
 * type given at construction. For type 0 the shared serializable is a Kotlin reference to a list
 * of FuelStationInfo, and the tapped entry opens the fuel price dialog. For any other type it is
 * an ArrayList of ResultItem, and the tapped item starts a customer search, shows a route target
 * or starts navigation to a place. The adapter position indexes directly into that list.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import de.garlavia.app.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int listType;
    public final MainActivity activity;
    public final Serializable serializable;

    /**
     * The serializable must be an ObjectRef when the type is 0 and an ArrayList otherwise; a
     * mismatch shows up as a ClassCastException on the first click.
     */
    public ItemClickListener(Serializable serializable, MainActivity mainActivity, int i) {
        this.listType = i;
        this.serializable = serializable;
        this.activity = mainActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        int i2 = this.listType;
        MainActivity mainActivity = this.activity;
        Serializable serializable = this.serializable;
        switch (i2) {
            case 0:
                kotlin.jvm.internal.Ref.ObjectRef infosRef = (kotlin.jvm.internal.Ref.ObjectRef) serializable;
                int i3 = MainActivity.startMode;
                // getOrNull yields null for a position outside the list, so such a tap does
                // nothing.
                FuelStationInfo fuelStationInfo = (FuelStationInfo) kotlin.collections.CollectionsKt.getOrNull((List) infosRef.element, i);
                if (fuelStationInfo != null) {
                    mainActivity.showFuelPriceDialog(fuelStationInfo);
                    return;
                }
                return;
            default:
                ArrayList arrayList = (ArrayList) serializable;
                int i4 = MainActivity.startMode;
                ResultItem resultItem = (ResultItem) arrayList.get(i);
                String str = resultItem.onlineQuery;
                FavoriteCustomer customer = resultItem.customer;
                // An online query takes precedence over a customer, and a customer over a place;
                // an item with none of them is ignored.
                if (str != null) {
                    mainActivity.searchCustomers();
                    return;
                } else if (customer != null) {
                    mainActivity.hideResults();
                    mainActivity.exitSearchMode();
                    mainActivity.showRouteTarget(customer);
                    return;
                } else if (resultItem.place != null) {
                    mainActivity.hideResults();
                    mainActivity.exitSearchMode();
                    mainActivity.startNavigation(new Destination(resultItem.place));
                    return;
                } else {
                    return;
                }
        }
    }
}
