package de.garlavia.app;

import static de.garlavia.app.PodActivityTest.waitUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.stubs.DispatchServerStub;
import de.garlavia.stubs.ReportServerStub;
import de.garlavia.stubs.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import unnamed.CameraSpot;
import unnamed.GeoPoint;
import unnamed.Order;
import unnamed.OrderNotifications;
import unnamed.OrdersActivityAction;
import unnamed.RemoveOrderCoroutineKt;

/** New-order notifications and their actions, the periodic orders refresh, removing a passed camera, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OrderNotificationsTest {

    private StubServer server;
    private DispatchServerStub dispatch;
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        dispatch = DispatchServerStub.current();
        dispatch.addVehicle(ApiClientTest.PLATE, "geheim");
        ApiClientTest.connect(app, server, "geheim");
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ActivityController<MainActivity> openMap() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("de.garlavia.app");
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    @Test
    public void aNewOrderGivesANotificationWhoseDeclineActionReachesTheDispatch() throws Exception {
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A7").put("type", "abholung")
                .put("customer", "Müller GmbH").put("street", "Europaplatz 1").put("zip", "10557").put("city", "Berlin"));
        ActivityController<MainActivity> controller = openMap();
        MainActivity activity = controller.get();
        activity.refreshOrders(true);
        waitUntil(() -> !activity.orders.isEmpty());

        OrderNotifications.showOrderNotification(activity, activity.orders.get(0));

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).startsWith("Neuer Auftrag: "));
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).startsWith("Müller GmbH"));
        assertEquals(2, notification.actions.length);
        assertEquals("Annehmen & losfahren", notification.actions[0].title.toString());
        assertEquals("Ablehnen", notification.actions[1].title.toString());

        // Tapping "Ablehnen" brings the order's action to the map screen, which sends the status.
        controller.newIntent(shadowOf(notification.actions[1].actionIntent).getSavedIntent());
        waitUntil(() -> !dispatch.statuses().isEmpty());
        assertEquals("A7", dispatch.statuses().get(0).getString("order_id"));
        assertEquals("abgelehnt", dispatch.statuses().get(0).getString("status"));
    }

    @Test
    public void thePeriodicRefreshPicksUpANewOrder() throws Exception {
        MainActivity activity = openMap().get();
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "B3").put("customer", "Bäckerei Kunz"));
        assertTrue(activity.orders.isEmpty());

        // The orders are reloaded every 15 ticks of the refresh loop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        waitUntil(() -> !activity.orders.isEmpty());

        assertEquals(1, activity.orders.size());
        Order order = activity.orders.get(0);
        assertEquals("B3", order.id);
    }

    @Test
    public void aCameraPassedOnTheDriversOwnServerStaysInTheList() throws Exception {
        app.getSharedPreferences("cameras", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", server.baseUrl() + ReportServerStub.PATH + "/meldungen.php")
                .putString("serverToken", ReportServerStub.TOKEN).commit();
        MainActivity activity = openMap().get();
        CameraSpot spot = new CameraSpot("bz-4", new GeoPoint(52.5, 13.45), 30, true, 0L, true, "mobil", "4", false);
        activity.speedCameras.put(spot.id, spot);

        // Only the standard server clears a passed camera; the driver's own server is not asked.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> RemoveOrderCoroutineKt.removeOrder(activity, spot, spot.location, 90, 30, continuation));

        assertTrue(activity.speedCameras.containsKey("bz-4"));
        assertTrue(ReportServerStub.current().reports().isEmpty());
    }

    @Test
    public void anOrderRejectedOnTheOrdersScreenIsSentWithTheChosenReason() throws Exception {
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "C5").put("customer", "Kunz KG"));
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        Order order = new Order("C5", "zustellung", "", "Kunz KG", "", "", "", "DE", null, null, "", "", "", "", "", "neu",
                0L, false, 0, 0, 0);

        new OrdersActivityAction(activity, order, 4).invoke();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        waitUntil(() -> !dispatch.statuses().isEmpty());

        assertEquals("C5", dispatch.statuses().get(0).getString("order_id"));
        assertEquals("abgelehnt", dispatch.statuses().get(0).getString("status"));
        assertEquals("Zeitfenster nicht schaffbar", dispatch.statuses().get(0).getString("note"));
    }
}
