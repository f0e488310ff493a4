package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.garlavia.app.OrdersActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

/**
 * Zweizeilige Auftragsliste: Zeile 1 mit Nummer, Auftragstyp, Kunde bzw. Ort und Status,
 * Zeile 2 mit den übrigen, nicht leeren Angaben zum Auftrag.
 */
public final class OrderListAdapter extends ArrayAdapter<Order> {
    public final String selectedId;
    public final boolean expanded;

    public OrderListAdapter(OrdersActivity ctx, List<Order> items, String selectedId, boolean expanded) {
        super(ctx, android.R.layout.simple_list_item_2, android.R.id.text1, items);
        this.selectedId = selectedId;
        this.expanded = expanded;
    }

    @Override
    public View getView(int position, View convertView,ViewGroup parent) {
        // super.getView fills text1 from the item's default text; both lines are replaced below.
        View v = super.getView(position, convertView, parent);
        Order o = getItem(position);

        String status = o.status;
        String prefix = Objects.equals(o.id, selectedId) ? "" : "";
        String checkMark = Objects.equals(status, "") ? "" : "";
        // A sequence number of zero or less is left out; seq 3 gives "3. ".
        String num = (o.seq > 0) ? (o.seq + ". ") : "";

            // getContext is the OrdersActivity passed to the constructor; a status with no entry
            // in its statusLabels map is shown as the raw status.
            String icon = ((OrdersActivity) getContext()).statusLabels.get(status);
            String statusLabel = (icon != null) ? icon : status;

        ((TextView) v.findViewById(android.R.id.text1)).setText(prefix + checkMark + num
                + o.getTypeLabel()
                + ": " + (TextUtils.isEmpty(o.customer) ? o.city : o.customer)
                + "" + statusLabel);

        // Zeile 2: leere Angaben entfallen.
        TextView line2 = v.findViewById(android.R.id.text2);
        // The company is shown only when viaNavi is set or the adapter was built with expanded
        // true; otherwise this part is empty and gets dropped.
        String driver = (o.viaNavi || expanded) ? (o.viaNavi ? "" : "") + o.company : "";
        String addr = o.formatAddress();
        // An order without a formatted address but with an image gets a placeholder text; without
        // an image the address part stays empty.
        if (TextUtils.isEmpty(addr)) addr = o.hasImage ? Strings.get("Adresse im Auftragsbild") : "";
        List<String> defaultValue = CollectionsKt.listOf(
                driver,
                addr,
                o.getTimeWindow(),
                (o.dwellMin > 0) ? Strings.get("{0} Min.", o.dwellMin) : "",
                !TextUtils.isEmpty(o.reference)
                        ? Strings.get("", o.reference)
                        : ""
        );
        List<String> nonEmpty = new ArrayList<>();
        for (String s : defaultValue) {
            if (!TextUtils.isEmpty(s)) {
                nonEmpty.add(s);
            }
        }
        final String l2;
        // A limit of -1 means no truncation, so the "..." marker is never added.
        l2 = CollectionsKt.joinToString(
                nonEmpty,
                "", "", "", -1, "...", null
        );
        line2.setText(l2);
        return v;
    }
}
