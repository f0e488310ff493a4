/*
 * Tests OrdersActivity against DispatchServerStub: the listed orders and the result returned when
 * one is chosen, saving credentials from the settings dialog and using them at once, refused
 * credentials, and the order of the list. Only tests that call openWithOrders connect up front.
 * The two settings tests start unconnected with the open_settings extra and fill the dialog
 * instead.
 */
package de.garlavia.app;

import static de.garlavia.app.PodActivityTest.waitUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.stubs.DispatchServerStub;
import de.garlavia.stubs.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.Order;

/** The orders screen against the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest {

    private StubServer server;
    private DispatchServerStub dispatch;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        dispatch = DispatchServerStub.current();
        // The plate and token that connect uses in openWithOrders.
        dispatch.addVehicle(ApiClientTest.PLATE, "geheim");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Order ids in adapter order; the list is empty while no adapter has been set.
     */
    private static List<String> shownIds(OrdersActivity activity) {
        List<String> ids = new ArrayList<>();
        ListView list = activity.list;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ids.add(((Order) list.getAdapter().getItem(i)).id);
        }
        return ids;
    }

    /**
     * Connects before building the activity so its first load already has credentials. It waits
     * for a non-empty list, so callers add their orders first.
     */
    private OrdersActivity openWithOrders() throws Exception {
        ApiClientTest.connect(RuntimeEnvironment.getApplication(), server, "geheim");
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        waitUntil(() -> !shownIds(activity).isEmpty());
        return activity;
    }

    @Test
    public void listsTheDispatchOrdersAndReturnsTheChosenOne() throws Exception {
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A1").put("customer", "Müller GmbH")
                .put("street", "Hafenstr. 3").put("zip", "28197").put("city", "Bremen").put("lat", 53.08).put("lon", 8.8)
                .put("note", "Rampe 4"));
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A2").put("city", "Hamburg"));
        OrdersActivity activity = openWithOrders();
        assertEquals(2, shownIds(activity).size());

        int position = shownIds(activity).indexOf("A1");
        // The position also serves as the row id.
        activity.list.performItemClick(activity.list, position, position);
        // The row offers the order's actions; the first drives there.
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("🧭 Navigieren", actions.getListView().getAdapter().getItem(0).toString());
        shadowOf(actions.getListView()).performItemClick(0);

        // Navigieren finishes the screen with RESULT_OK and the order's fields as extras; the
        // customer becomes "label".
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("A1", result.getStringExtra("order_id"));
        assertEquals("Müller GmbH", result.getStringExtra("label"));
        assertEquals("Bremen", result.getStringExtra("city"));
        assertEquals("Rampe 4", result.getStringExtra("note"));
        // Delta 0.0: the coordinate must come back exactly as the stub sent it.
        assertEquals(53.08, result.getDoubleExtra("lat", 0), 0.0);
        assertEquals("A1", activity.dispatch.getActive());
    }

    @Test
    public void savedCredentialsLoadTheOrdersAndConnectAtOnce() throws Exception {
        // A plate with an umlaut goes to the server as the app sends it (UTF-8).
        String plate = "MÜ-GL 7";
        dispatch.addVehicle(plate, "geheim");
        dispatch.addOrder(plate, new JSONObject().put("id", "A1").put("city", "Bremen"));
        // The company name is padded with spaces; the screen is expected to show it trimmed.
        dispatch.setCompany(" Spedition Nord ");
        Context context = RuntimeEnvironment.getApplication();
        // open_settings makes the screen open its settings dialog at once, so the latest dialog is
        // that one.
        Intent intent = new Intent(context, OrdersActivity.class).putExtra("open_settings", true);
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class, intent).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inKennzeichen)).setText(" " + plate + " ");
        ((EditText) dialog.findViewById(R.id.inFahrer)).setText("Jan");
        ((EditText) dialog.findViewById(R.id.inUrl)).setText(server.baseUrl() + DispatchServerStub.PATH);
        ((EditText) dialog.findViewById(R.id.inToken)).setText("geheim");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the save that the positive button posted, so the preferences can be read right
        // after.
        ShadowLooper.idleMainLooper();

        SharedPreferences prefs = context.getSharedPreferences("dispatch", Context.MODE_PRIVATE);
        assertEquals(plate, prefs.getString("plate", null));
        assertEquals("Jan", prefs.getString("driver", null));
        assertEquals(server.baseUrl() + DispatchServerStub.PATH, prefs.getString("url", null));
        assertEquals("geheim", prefs.getString("token", null));
        // The saved credentials are used at once: the orders load and the company is connected.
        waitUntil(() -> !shownIds(activity).isEmpty() && activity.activeBtn.getText().toString().contains("Spedition Nord"));
        assertEquals(List.of("A1"), shownIds(activity));
        // The connection the stub recorded for this plate, holding the driver's name, language and
        // tracking flag.
        JSONObject sent = dispatch.connection(plate);
        assertEquals("Jan", sent.getString("driver"));
        assertEquals(unnamed.LanguageManager.languageCode, sent.getString("lang"));
        assertFalse(sent.getBoolean("tracking"));
        // The name the server answers is stored trimmed and shown on the driver button.
        assertEquals("Fahre für: 🏠 Spedition Nord", activity.activeBtn.getText().toString());
    }

    @Test
    public void refusedCredentialsShowTheRefusalAndTheScreenStays() throws Exception {
        List<Throwable> uncaught = new ArrayList<>();
        // Collects any exception that reaches this thread's handler; the test requires that none
        // does.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrdersActivity.class).putExtra("open_settings", true);
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class, intent).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inKennzeichen)).setText(ApiClientTest.PLATE);
        ((EditText) dialog.findViewById(R.id.inUrl)).setText(server.baseUrl() + DispatchServerStub.PATH);
        ((EditText) dialog.findViewById(R.id.inToken)).setText("falsch");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Spedition: Zugangscode oder Kennzeichen nicht freigegeben", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.subtitle.getText().toString().endsWith("Fehler"));
        // No connection is recorded for the plate, and the screen stays open.
        assertEquals(null, dispatch.connection(ApiClientTest.PLATE));
        assertTrue(uncaught.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void openOrdersComeFirst() throws Exception {
        // A1 is finished (created_at 1), A2 has no status (created_at 5), A3 is "angekommen"
        // (created_at 2).
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A1").put("status", "erledigt").put("created_at", 1));
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A2").put("created_at", 5));
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A3").put("status", "angekommen").put("created_at", 2));
        OrdersActivity activity = openWithOrders();

        // A1 is finished and comes last, even though its created_at is the smallest; A3 comes
        // before A2.
        assertEquals(List.of("A3", "A2", "A1"), shownIds(activity));
        // "2 offen" counts A2 and A3 but not the finished A1.
        assertTrue(activity.subtitle.getText().toString().endsWith("2 offen"));
    }
}
