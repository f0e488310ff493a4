package de.garlavia.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ActionCoroutine;
import unnamed.ButtonClickListener;
import unnamed.ConfirmDialogListener;
import unnamed.DialogClickListener;
import unnamed.DispatchService;
import unnamed.EdgeToEdge;
import unnamed.FirmsHolder;
import unnamed.GeoPoint;
import unnamed.LanguageManager;
import unnamed.Order;
import unnamed.OrderItemClickListener;
import unnamed.OrderListAdapter;
import unnamed.OrdersCallback;
import unnamed.OrdersLoadCoroutine;
import unnamed.ResultHandler;
import unnamed.SaveCredentialsListener;
import unnamed.ServiceCoroutine;
import unnamed.Strings;
import unnamed.ao;
import unnamed.bf1;
import unnamed.l5;
import unnamed.n10;
import unnamed.q2;
import unnamed.q23;
import unnamed.r3;
import unnamed.t2;
import unnamed.uj2;
import unnamed.v3;
import unnamed.yn;
import unnamed.zn;

/**
 * Lists the dispatch orders and hands the chosen one back to the caller as an activity result. It
 * never opens navigation itself.
 */
public final class OrdersActivity extends l5 {

    public DispatchService dispatch;
    public List orders = n10.J;
    public ListView list;
    public TextView empty; public TextView subtitle; public Button activeBtn; public Button naviBtn;

    public final t2 ordersLauncher = (t2) this.s(new q2(4), new ResultHandler(16, this));

    /**
     * The subtitle shows the loading text right away, before OrdersLoadCoroutine has produced
     * anything.
     */
    public final void loadOrders() {
        this.setSubtitle(Strings.get("lade …"));
        uj2.b(q23.a(this), null, new OrdersLoadCoroutine(this, null, 0), 3);
    }

    /**
     * This replaces the whole list. Empty and list views are switched in opposite directions (0 =
     * VISIBLE, 8 = GONE), so exactly one of them shows. For an empty list only the empty view
     * shows.
     */
    public static final void showOrders(OrdersActivity activity, List orders) {
        activity.orders = orders;
        View emptyView = activity.empty;
        emptyView.setVisibility(orders.isEmpty() ? 0 : 8);
        View listView = activity.list;
        listView.setVisibility(orders.isEmpty() ^ true ? 0 : 8);
        String active = activity.dispatch.getActive();
        // The company of every order, in list order, feeds the multi-company flag. The adapter
        // gets it as true only when more than one entry remains after yn.o.
        ArrayList companies = new ArrayList<>(ao.j(orders));
        Iterator iterator = orders.iterator();
        while (iterator.hasNext()) {
            companies.add(((Order) iterator.next()).company);
        }
        boolean multiFirma = yn.o(companies).size() > 1;
        activity.list.setAdapter(new OrderListAdapter(activity, orders, active, multiFirma));
    }

    public static final void showToast(OrdersActivity activity, String text) {
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(activity, text, 0).show();
    }

    /**
     * Only orders flagged viaNavi whose company differs from the stored activeLinkCompany get the
     * confirmation dialog. A missing stored value compares as "". In that case the method returns,
     * and both dialog buttons decide the rest through ConfirmDialogListener. All other orders are
     * returned at once.
     */
    public final void onOrderSelected(Order order) {
        boolean isLink = order.viaNavi;
        String company = order.company;
        if (isLink) {
            String current = ((SharedPreferences) this.dispatch.secondary).getString("activeLinkCompany", "");
            if (!(current != null ? current : "").equals(company)) {
                v3 builder = new v3(this);
                r3 params = (r3) builder.K;
                params.d = Strings.get("Für {0} fahren?", company);
                params.f = Strings.get("Der Auftrag kommt von {0}. Soll diese Firma ab jetzt dein Live-Tracking bekommen? Alle anderen Firmen sehen deinen Standort dann nicht mehr.", company);
                builder.g(Strings.get("Ja, für {0} fahren", company), new ConfirmDialogListener(this, order, 0));
                builder.e(Strings.get("Nein, nur navigieren"), new ConfirmDialogListener(this, order, 1));
                builder.i();
                return;
            }
        }
        this.returnOrderResult(order);
    }

    /**
     * The order is made active in the dispatch service before the result is built, so it is stored
     * even though the activity finishes right after.
     */
    public final void returnOrderResult(Order order) {
        String label;
        dispatch.setActive(order.id);
        Intent data = new Intent().putExtra("order_id", order.id);
        // When bf1.y holds for the customer, the formatted address is used as label instead.
        if (bf1.y(order.customer)) {
            label = order.formatAddress();
        } else {
            label = order.customer;
        }
        Intent putExtra = data.putExtra("label", label)
                .putExtra("street", order.street).putExtra("zip", order.zip)
                .putExtra("city", order.city).putExtra("country", order.country);
        // The time window comes first and the order note second. Parts for which bf1.y holds are
        // dropped before joining with " · ". If both are dropped, the note is built from an empty
        // list.
        Iterable noteParts = zn.e(new String[]{order.getTimeWindow(), order.note});
        ArrayList nonBlankParts = new ArrayList<>();
        for (Object part : noteParts) {
            if (!bf1.y((String) part)) {
                nonBlankParts.add(part);
            }
        }
        String note = yn.x(nonBlankParts, " · ", null, 62);
        Intent putExtra2 = putExtra.putExtra("note", note).putExtra("status", order.status)
                .putExtra("type", order.type).putExtra("has_image", order.hasImage);
        GeoPoint coordinates = order.getCoordinates();
        // lat and lon are only put when the order has coordinates, so a receiver has to check for
        // the extras rather than trust a 0.0 default.
        if (coordinates != null) {
            putExtra2.putExtra("lat", coordinates.lat).putExtra("lon", coordinates.lon);
        }
        // -1 is RESULT_OK.
        this.setResult(-1, putExtra2);
        this.finish();
    }

    public final void confirmOrderStatus(Order order, String statusCode, String confirmText) {
        uj2.b(q23.a(this), null,
                new ActionCoroutine(this, order, statusCode, confirmText, null, 5), 3);
    }

    /**
     * Produces for example "🚛 B-XY 123 · lade …". The placeholder text stands in for the plate
     * when bf1.y holds for it.
     */
    public final void setSubtitle(String loading) {
        String plate = this.dispatch.getPlate();
        if (bf1.y(plate)) {
            plate = Strings.get("kein Kennzeichen");
        }
        TextView textView = this.subtitle;
        textView.setText("🚛 " + plate + " · " + loading);
    }

    /**
     * Fields are prefilled with the stored plate, driver, URL and token. Saving goes through
     * SaveCredentialsListener with all four inputs.
     */
    public final void showCredentialsDialog() {
        View view = this.getLayoutInflater().inflate(R.layout.dialog_credentials, null);
        LanguageManager.translateView(view);
        EditText vKennzeichen = view.findViewById(R.id.inKennzeichen);
        EditText vFahrer = view.findViewById(R.id.inFahrer);
        EditText vUrl = view.findViewById(R.id.inUrl);
        EditText vToken = view.findViewById(R.id.inToken);
        vKennzeichen.setText(this.dispatch.getPlate());
        vFahrer.setText(this.dispatch.getDriver());
        vUrl.setText(this.dispatch.getUrl());
        vToken.setText(this.dispatch.getToken());
        v3 builder = new v3(this);
        r3 params = (r3) builder.K;
        params.d = Strings.get("Spedition verbinden");
        params.f = Strings.get("Die Zugangsdaten bekommst du von deiner Spedition. Aufträge werden dem Kennzeichen zugeordnet.");
        params.s = view;
        builder.g(Strings.get("Speichern"), new SaveCredentialsListener(
                this, vKennzeichen, vFahrer, vUrl, vToken, 1));
        builder.e(Strings.get("Abbrechen"), new DialogClickListener(2, this));
        builder.i();
    }

    /**
     * Precedence is an active link above 0, then a configured own company, then "niemand". With a
     * link but no stored company name, only the link symbol remains.
     */
    public final void refreshDriverButtons() {
        String activeLabel;
        if (this.dispatch.getActiveLink() > 0L) {
            String linkCompany = ((SharedPreferences) this.dispatch.secondary).getString("activeLinkCompany", "");
            activeLabel = "\uD83D\uDD17 ".concat(linkCompany != null ? linkCompany : "");
        } else if (this.dispatch.isConfigured()) {
            String ownCompany = this.dispatch.getCompany();
            activeLabel = "\uD83C\uDFE0 " + (bf1.y(ownCompany) ? Strings.get("eigene Firma") : ownCompany);
        } else {
            activeLabel = Strings.get("niemand");
        }
        this.activeBtn.setText(Strings.get("Fahre für: {0}", activeLabel));
        String naviLabel = bf1.y(this.dispatch.getNaviId()) ? Strings.get("Navi-ID") : this.dispatch.getNaviId();
        this.naviBtn.setText("🆔 " + naviLabel);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageManager.initLanguage(this);
        this.setContentView(R.layout.activity_orders);
        LanguageManager.translateView(this.getWindow().getDecorView());
        View root = this.findViewById(R.id.dispatchRoot);
        // the flag is true unless night mode is active
        int isDark = this.getResources().getConfiguration().uiMode & 48;
        // 48 masks the night bits of uiMode and 32 is the night value.
        EdgeToEdge.apply(this, root, isDark != 32);
        // Must exist before refreshDriverButtons, loadOrders and the dialog, which all read it.
        this.dispatch = new DispatchService(this, 7);
        this.list = (ListView) this.findViewById(R.id.dispatchList);
        this.empty = (TextView) this.findViewById(R.id.dispatchEmpty);
        this.subtitle = (TextView) this.findViewById(R.id.dispatchSubtitle);
        this.list.setOnItemClickListener(new OrderItemClickListener(this, 0));
        ((Button) this.findViewById(R.id.dispatchRefresh)).setOnClickListener(new ButtonClickListener(this, 0));
        ((Button) this.findViewById(R.id.dispatchConnect)).setOnClickListener(new ButtonClickListener(this, 1));
        ((Button) this.findViewById(R.id.dispatchSettings)).setOnClickListener(new ButtonClickListener(this, 2));
        ((Button) this.findViewById(R.id.dispatchBack)).setOnClickListener(new ButtonClickListener(this, 3));
        this.activeBtn = (Button) this.findViewById(R.id.dispatchActive);
        this.naviBtn = (Button) this.findViewById(R.id.dispatchNavi);
        this.activeBtn.setOnClickListener(new ButtonClickListener(this, 4));
        this.naviBtn.setOnClickListener(new ButtonClickListener(this, 5));
        // Runs only after activeBtn and naviBtn are bound, since it writes to both.
        this.refreshDriverButtons();
        // The open_settings extra shows the credentials dialog instead of the first order load.
        // The coroutine started below runs in either case.
        if (this.getIntent().getBooleanExtra("open_settings", false)) {
            this.showCredentialsDialog();
        } else {
            this.loadOrders();
        }
        uj2.b(q23.a(this), null, new OrdersLoadCoroutine(this, null, 1), 3);
        OrdersCallback callback = new OrdersCallback(this, 2);
        // The request time is stamped before the request starts. The request uses its own
        // DispatchService instance, not this.dispatch.
        FirmsHolder.requestedAt = System.currentTimeMillis();
        DispatchService service = new DispatchService(this, 7);
        uj2.b(q23.a(this), null, new ServiceCoroutine(service, this, callback, null, 8), 3);
    }
}
