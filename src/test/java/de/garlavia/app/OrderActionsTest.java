package de.garlavia.app;

import static de.garlavia.app.PodActivityTest.waitUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import unnamed.Account;
import unnamed.LicenseConfig;
import unnamed.MainActivityClickListener2;
import unnamed.Order;

/** Order actions (navigation start, status, rejection) and the Navi-ID dialog, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OrderActionsTest {

    private StubServer server;
    private DispatchServerStub dispatch;
    private Context app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        dispatch = DispatchServerStub.current();
        dispatch.addVehicle(ApiClientTest.PLATE, "geheim");
        ApiClientTest.connect(app, server, "geheim");
        // The navi server sits below the licence server's address, pointed here at the stand-in.
        Account.INSTANCE.initContext(app);
        Account.INSTANCE.setCachedConfig(new LicenseConfig(server.baseUrl() + DispatchServerStub.PATH, "", ""));
    }

    @After
    public void stopServer() {
        Account.INSTANCE.setCachedConfig(null);
        server.stop();
    }

    private MainActivity openMap() {
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("de.garlavia.app");
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static Order order(String id, String customer, String street, String zip, String city) {
        return new Order(id, "zustellung", "", customer, street, zip, city, "DE", null, null, "", "", "", "", "", "neu",
                0L, false, 0, 0, 0);
    }

    @Test
    public void anOrderBecomesTheDestinationAtItsFoundAddress() throws Exception {
        MainActivity activity = openMap();

        activity.openOrder(order("A1", "Bahn AG", "Europaplatz 1", "10557", "Berlin"));
        waitUntil(() -> activity.activeRoute != null);

        assertNotNull(activity.activeRoute);
        assertEquals("A1", activity.activeRoute.orderId);
        assertEquals("neu", activity.activeRoute.status);
        assertEquals("Bahn AG", activity.activeRoute.target.getLabel());
        assertEquals(52.5251, activity.activeRoute.target.getCoord().lat, 1e-6);
    }

    @Test
    public void anOrderStatusIsSentAndFinishingClearsTheSelection() throws Exception {
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A1").put("customer", "Müller GmbH"));
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        activity.dispatch.setActive("A1");

        activity.confirmOrderStatus(order("A1", "Müller GmbH", "", "", ""), "erledigt", "");
        waitUntil(() -> !dispatch.statuses().isEmpty());

        JSONObject status = dispatch.statuses().get(0);
        assertEquals("A1", status.getString("order_id"));
        assertEquals("erledigt", status.getString("status"));
        waitUntil(() -> activity.dispatch.getActive() == null);
        assertNull(activity.dispatch.getActive());
        assertEquals("Status: ✅ Erledigt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRejectedOrderIsSentWithTheChosenReason() throws Exception {
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A2").put("customer", "Müller GmbH"));
        MainActivity activity = openMap();
        String[] reasons = {"Keine Kapazität / LKW voll", "Zeitfenster nicht schaffbar"};

        new MainActivityClickListener2(activity, order("A2", "Müller GmbH", "", "", ""), reasons, 5).onClick(null, 1);
        waitUntil(() -> !dispatch.statuses().isEmpty());

        JSONObject status = dispatch.statuses().get(0);
        assertEquals("A2", status.getString("order_id"));
        assertEquals("abgelehnt", status.getString("status"));
        assertEquals("Zeitfenster nicht schaffbar", status.getString("note"));
        waitUntil(() -> "Auftrag abgelehnt – Spedition ist informiert".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Auftrag abgelehnt – Spedition ist informiert", ShadowToast.getTextOfLatestToast());
    }

    /** The Navi-ID dialog the button opens (the screen may show a company's request too). */
    private AlertDialog openNaviIdDialog(OrdersActivity activity) throws Exception {
        int before = ShadowDialog.getShownDialogs().size();
        activity.naviBtn.performClick();
        waitUntil(() -> naviIdDialog(before) != null);
        return naviIdDialog(before);
    }

    private static AlertDialog naviIdDialog(int after) {
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = after; i < shown.size(); i++) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()
                    && "Kopieren".equals(((AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString())) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    private static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void theNaviIdDialogShowsTheRegisteredIdAndTheLinkedCompanies() throws Exception {
        // The stand-in gives the first device registered the id N1.
        dispatch.requestLink("N1", "Spedition Süd", "HH-X 1", "");
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();

        AlertDialog dialog = openNaviIdDialog(activity);

        assertEquals("N1", activity.dispatch.getNaviId());
        List<String> texts = texts(dialog.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.contains("N1"));
        assertTrue(String.join("\n", texts).contains("⏳ Spedition Süd – Anfrage offen"));
        assertEquals("Firmen …", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void theNaviIdIsCopiedAndShared() throws Exception {
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();

        openNaviIdDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("N1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Navi-ID kopiert", ShadowToast.getTextOfLatestToast());

        openNaviIdDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Meine Fahrtlotse Navi-ID: N1 "));
    }
}
