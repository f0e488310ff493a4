/*
 * Lists dispatch orders for the driver and returns the chosen one to the calling screen as an
 * activity result. onCreate builds the views, labels two buttons with the active company and the
 * navi ID, and then either opens the credentials dialog or starts a coroutine that loads orders.
 * showOrders fills the list and swaps it with the empty text. onOrderSelected either asks first
 * whether the order's company should get live tracking, or goes straight to returnOrderResult,
 * which marks the order active, packs its fields into an Intent and finishes. The ApiClient in
 * dispatch supplies the plate, driver, active order and link company these steps read.
 */
package de.garlavia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import unnamed.ActionCoroutine;
import unnamed.ActivityDialogListener;
import unnamed.ApiClient;
import unnamed.BaseActivity;
import unnamed.ConfirmDialogListener;
import unnamed.EdgeToEdge;
import unnamed.FirmsHolder;
import unnamed.GeoPoint;
import unnamed.LanguageManager;
import unnamed.Order;
import unnamed.OrderItemClickListener;
import unnamed.OrderListAdapter;
import unnamed.OrdersCallback;
import unnamed.OrdersClickListener;
import unnamed.OrdersLoadCoroutine;
import unnamed.ResultHandler;
import unnamed.SaveCredentialsListener;
import unnamed.ServiceCoroutine;
import unnamed.Strings;

public final class OrdersActivity extends BaseActivity {

    public static int stability;

    /**
     * Assigned in onCreate. Most methods below read through it, so they must not run before
     * onCreate has set it.
     */
    public ApiClient dispatch;
    /**
     * Starts empty and is replaced as a whole, not edited, each time showOrders runs.
     */
    public List orders = CollectionsKt.emptyList();
    public ListView list;
    public TextView empty; public TextView subtitle; public Button activeBtn; public Button naviBtn;

    /**
     * Registered in a field initializer so registration happens before the activity starts, as the
     * AndroidX result API requires.
     */
    public final ActivityResultLauncher ordersLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultHandler(16, this));

    /** Status code to the label shown for it (list rows and the status toast). */
    public final Map<String, String> statusLabels = MapsKt.mapOf(
            new kotlin.Pair<>("neu", "🆕 Neu"), new kotlin.Pair<>("angekommen", "📍 Angekommen"),
            new kotlin.Pair<>("geladen", "📦 Geladen"), new kotlin.Pair<>("erledigt", "✅ Erledigt"),
            new kotlin.Pair<>("problem", "⚠️ Problem"), new kotlin.Pair<>("abgelehnt", "❌ Abgelehnt"),
            new kotlin.Pair<>("storniert", "🚫 Storniert"));

    /**
     * The subtitle shows the loading text before the coroutine starts. The coroutine runs in the
     * lifecycle scope, so it is cancelled if the activity is destroyed.
     */
    public final void loadOrders() {
        this.setSubtitle(Strings.get("lade …"));
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OrdersLoadCoroutine(this, null, 0));
    }

    /**
     * Exactly one of the empty text and the list is visible, with 0 meaning visible and 8 gone. An
     * empty list shows only the empty text, and any other list shows only the list.
     */
    public static final void showOrders(OrdersActivity activity, List orders) {
        activity.orders = orders;
        View emptyView = activity.empty;
        emptyView.setVisibility(orders.isEmpty() ? 0 : 8);
        View listView = activity.list;
        listView.setVisibility(orders.isEmpty() ^ true ? 0 : 8);
        // The active order id is the value returnOrderResult sets with setActive. It is passed to
        // the adapter together with the list.
        String active = activity.dispatch.getActive();
        // The company of every order, in list order, feeds the multi-company flag. The adapter
        // gets it as true only when more than one entry remains after distinct.
        ArrayList companies = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(orders, 10));
        Iterator iterator = orders.iterator();
        while (iterator.hasNext()) {
            companies.add(((Order) iterator.next()).company);
        }
        // Example: companies A, A, B give distinct A, B, size 2, so true. A, A gives false, and an
        // empty list gives size 0, also false.
        boolean multiFirma = CollectionsKt.distinct(companies).size() > 1;
        activity.list.setAdapter(new OrderListAdapter(activity, orders, active, multiFirma));
    }

    public final void showToast(String text) {
        // Duration 0 is the short toast length.
        Toast.makeText(this, text, 0).show();
    }

    /**
     * Only an order with viaNavi set can raise the dialog, and only when its company differs from
     * the stored activeLinkCompany. A missing stored value counts as empty, so an order for "X"
     * asks first when nothing is stored. Every other case returns the result at once.
     */
    public final void onOrderSelected(Order order) {
        boolean isLink = order.viaNavi;
        String company = order.company;
        if (isLink) {
            String current = this.dispatch.secondary.getString("activeLinkCompany", "");
            if (!(current != null ? current : "").equals(company)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(Strings.get("Für {0} fahren?", company));
                builder.setMessage(Strings.get("Der Auftrag kommt von {0}. Soll diese Firma ab jetzt dein Live-Tracking bekommen? Alle anderen Firmen sehen deinen Standort dann nicht mehr.", company));
                builder.setPositiveButton(Strings.get("Ja, für {0} fahren", company), new ConfirmDialogListener(this, order, 0));
                builder.setNegativeButton(Strings.get("Nein, nur navigieren"), new ConfirmDialogListener(this, order, 1));
                builder.show();
                // The early return means no result is sent from here. What follows depends on
                // which dialog button the listener receives.
                return;
            }
        }
        this.returnOrderResult(order);
    }

    /**
     * Sets the order active on dispatch, then copies its id, label, address, note, status, type
     * and image flag into the result. It returns that result with RESULT_OK (-1), and finish then
     * closes the screen.
     */
    public final void returnOrderResult(Order order) {
        String label;
        dispatch.setActive(order.id);
        Intent data = new Intent().putExtra("order_id", order.id);
        // When the customer is blank, the formatted address is used as label instead.
        if (StringsKt.isBlank(order.customer)) {
            label = order.formatAddress();
        } else {
            label = order.customer;
        }
        Intent putExtra = data.putExtra("label", label)
                .putExtra("street", order.street).putExtra("zip", order.zip)
                .putExtra("city", order.city).putExtra("country", order.country);
        // The time window comes first and the order note second. Blank parts are
        // dropped before joining with " · ". If both are dropped, the note is built from an empty
        // list.
        Iterable noteParts = CollectionsKt.listOf(new String[]{order.getTimeWindow(), order.note});
        ArrayList nonBlankParts = new ArrayList<>();
        for (Object part : noteParts) {
            if (!StringsKt.isBlank((String) part)) {
                nonBlankParts.add(part);
            }
        }
        // Example: a window "8–10" and a note "Rampe 3" give "8–10 · Rampe 3". With only the note,
        // the result is "Rampe 3". A limit of -1 means nothing is truncated.
        String note = CollectionsKt.joinToString(nonBlankParts, " · ", "", "", -1, "...", null);
        Intent putExtra2 = putExtra.putExtra("note", note).putExtra("status", order.status)
                .putExtra("type", order.type).putExtra("has_image", order.hasImage);
        // lat and lon are added only when the order has coordinates. A receiver can tell missing
        // coordinates from a 0,0 point because the extras are absent.
        GeoPoint coordinates = order.getCoordinates();
        if (coordinates != null) {
            putExtra2.putExtra("lat", coordinates.lat).putExtra("lon", coordinates.lon);
        }
        this.setResult(-1, putExtra2);
        this.finish();
    }

    /**
     * Returns at once. The status change runs in a lifecycle-scoped coroutine and is cancelled if
     * the activity is destroyed first.
     */
    public final void confirmOrderStatus(Order order, String statusCode, String confirmText) {
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new ActionCoroutine(this, order, statusCode, confirmText, null, 5));
    }

    /**
     * Produces for example "🚛 B-XY 123 · lade …". The placeholder text stands in for the plate
     * when it is blank.
     */
    public final void setSubtitle(String loading) {
        String plate = this.dispatch.getPlate();
        if (StringsKt.isBlank(plate)) {
            plate = Strings.get("kein Kennzeichen");
        }
        TextView textView = this.subtitle;
        textView.setText("🚛 " + plate + " · " + loading);
    }

    /**
     * The four fields start with the plate, driver, URL and token that dispatch currently holds.
     * The inflated view is translated before the builder uses it, and the edit views go to the
     * positive-button listener.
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
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Strings.get("Spedition verbinden"));
        builder.setMessage(Strings.get("Die Zugangsdaten bekommst du von deiner Spedition. Aufträge werden dem Kennzeichen zugeordnet."));
        builder.setView(view);
        builder.setPositiveButton(Strings.get("Speichern"), new SaveCredentialsListener(
                this, vKennzeichen, vFahrer, vUrl, vToken, 1));
        builder.setNegativeButton(Strings.get("Abbrechen"), new ActivityDialogListener(2, this));
        builder.show();
    }

    /**
     * Label priority: an active link id above 0 shows the stored link company after a link symbol.
     * Otherwise a configured account shows its own company or the "eigene Firma" fallback, and
     * failing both the label is "niemand". Example: link 42 with company "X" gives "Fahre für: 🔗
     * X".
     */
    public final void refreshDriverButtons() {
        String activeLabel;
        if (this.dispatch.getActiveLink() > 0L) {
            String linkCompany = this.dispatch.secondary.getString("activeLinkCompany", "");
            activeLabel = "\uD83D\uDD17 ".concat(linkCompany != null ? linkCompany : "");
        } else if (this.dispatch.isConfigured()) {
            String ownCompany = this.dispatch.getCompany();
            activeLabel = "\uD83C\uDFE0 " + (StringsKt.isBlank(ownCompany) ? Strings.get("eigene Firma") : ownCompany);
        } else {
            activeLabel = Strings.get("niemand");
        }
        this.activeBtn.setText(Strings.get("Fahre für: {0}", activeLabel));
        // A blank navi ID shows the generic "Navi-ID" text instead of an empty button.
        String naviLabel = StringsKt.isBlank(this.dispatch.getNaviId()) ? Strings.get("Navi-ID") : this.dispatch.getNaviId();
        this.naviBtn.setText("🆔 " + naviLabel);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Order matters. The layout must be set before any findViewById, and dispatch, activeBtn
        // and naviBtn must be assigned before refreshDriverButtons, which reads all three.
        super.onCreate(savedInstanceState);
        LanguageManager.initLanguage(this);
        this.setContentView(R.layout.activity_orders);
        LanguageManager.translateView(this.getWindow().getDecorView());
        View root = this.findViewById(R.id.dispatchRoot);
        // the flag is true unless night mode is active
        int isDark = this.getResources().getConfiguration().uiMode & 48;
        EdgeToEdge.apply(this, root, isDark != 32);
        this.dispatch = new ApiClient(this, 7);
        this.list = (ListView) this.findViewById(R.id.dispatchList);
        this.empty = (TextView) this.findViewById(R.id.dispatchEmpty);
        this.subtitle = (TextView) this.findViewById(R.id.dispatchSubtitle);
        this.list.setOnItemClickListener(new OrderItemClickListener(this, 0));
        ((Button) this.findViewById(R.id.dispatchRefresh)).setOnClickListener(new OrdersClickListener(this, 0));
        ((Button) this.findViewById(R.id.dispatchConnect)).setOnClickListener(new OrdersClickListener(this, 1));
        ((Button) this.findViewById(R.id.dispatchSettings)).setOnClickListener(new OrdersClickListener(this, 1));
        ((Button) this.findViewById(R.id.dispatchBack)).setOnClickListener(new OrdersClickListener(this, 2));
        this.activeBtn = (Button) this.findViewById(R.id.dispatchActive);
        this.naviBtn = (Button) this.findViewById(R.id.dispatchNavi);
        this.activeBtn.setOnClickListener(new OrdersClickListener(this, 3));
        this.naviBtn.setOnClickListener(new OrdersClickListener(this, 4));
        this.refreshDriverButtons();
        // With the open_settings extra, the first load is skipped and the credentials dialog opens
        // instead.
        if (this.getIntent().getBooleanExtra("open_settings", false)) {
            this.showCredentialsDialog();
        } else {
            this.loadOrders();
        }
        // This second load coroutine starts whichever branch ran above.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OrdersLoadCoroutine(this, null, 1));
        OrdersCallback callback = new OrdersCallback(this, 2);
        // The request time is stamped before the request starts. The request uses its own
        // ApiClient instance, not this.dispatch.
        FirmsHolder.requestedAt = System.currentTimeMillis();
        // A second ApiClient built the same way as dispatch, handed only to this coroutine.
        ApiClient service = new ApiClient(this, 7);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ServiceCoroutine(service, this, callback, null, 8));
    }
}
