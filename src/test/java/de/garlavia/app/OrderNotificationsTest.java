/*
 * Tests the map screen's handling of new orders: the spoken announcement, a system notification
 * with accept and decline actions, an in-app dialog, and the route that accepting builds. One
 * further test covers removing a passed speed camera. startServer registers the vehicle on
 * DispatchServerStub, connects the app, grants POST_NOTIFICATIONS and marks setup as done. Tests
 * then trigger a poll, either by advancing the main looper's clock or by calling refreshOrders
 * directly, and wait with waitUntil for the asynchronous results.
 */
package de.garlavia.app;

import static de.garlavia.app.PodActivityTest.waitUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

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
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import unnamed.CameraSpot;
import unnamed.GeoPoint;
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
        // Granted so the notification path is not blocked by a missing runtime permission.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns the controller rather than the activity, so a test can later deliver a new intent to
     * the running screen.
     */
    private ActivityController<MainActivity> openMap() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("de.garlavia.app");
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    private static List<Notification> notifications(Application app) {
        // Lists every notification posted through the NotificationManager, in the order it
        // recorded them.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aNewOrderIsOfferedByVoiceNotificationAndDialogAndAcceptingRoutesThere() throws Exception {
        app.getSharedPreferences("settings", 0).edit().putString("lang", "de").commit();
        // With German set as the app language and marked available, the speech engine accepts the
        // German announcement.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        MainActivity activity = openMap().get();
        // The listener is called directly with SUCCESS so the voice is ready before any order is
        // announced.
        shadowOf(activity.getVoice().tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Without coordinates: accepting looks its address up.
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "B3").put("customer", "Bäckerei Kunz")
                .put("street", "Europaplatz 1").put("zip", "10557").put("city", "Berlin"));

        // The orders are polled every 15 ticks of the refresh loop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        assertEquals("Neuer Auftrag: Zustellung bei Bäckerei Kunz", shadowOf(activity.getVoice().tts).getLastSpokenText());
        // Exactly one notification, the one for B3.
        assertEquals(1, notifications(app).size());
        Notification notification = notifications(app).get(0);
        assertEquals("Neuer Auftrag: Zustellung", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).startsWith("Bäckerei Kunz"));
        // Accepting is action 0 and declining is action 1; the decline test relies on index 1.
        assertEquals("Annehmen & losfahren", notification.actions[0].title.toString());
        assertEquals("Ablehnen", notification.actions[1].title.toString());
        assertEquals("📦 Aufträge (1)", activity.getOrdersBtn().getText().toString());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> activity.activeRoute != null);

        assertEquals("B3", activity.activeRoute.orderId);
        assertEquals("Bäckerei Kunz", activity.activeRoute.target.getLabel());
        // The order had no coordinates, so this latitude comes from looking up its address when it
        // was accepted.
        assertEquals(52.5251, activity.activeRoute.target.getCoord().lat, 1e-6);
        // It is the route's destination, not only the remembered target.
        assertEquals(activity.activeRoute.target.getCoord(), activity.layers.destination);
    }

    @Test
    public void anOrderIsOfferedOnceAndItsNotificationsDeclineReachesTheDispatch() throws Exception {
        // Type "abholung" is announced as "Abholung". The later order A8 has no type and no
        // customer, and is announced as "Zustellung bei Kiel".
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A7").put("type", "abholung")
                .put("customer", "Müller GmbH").put("city", "Berlin"));
        app.getSharedPreferences("settings", 0).edit().putString("lang", "de").commit();
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        ActivityController<MainActivity> controller = openMap();
        MainActivity activity = controller.get();
        shadowOf(activity.getVoice().tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Polls at once instead of waiting for the refresh loop.
        activity.refreshOrders(true);
        waitUntil(() -> !notifications(app).isEmpty());
        assertEquals("Neuer Auftrag: Abholung bei Müller GmbH", shadowOf(activity.getVoice().tts).getLastSpokenText());
        // The next poll knows the order: only the one added since is offered.
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A8").put("city", "Kiel"));
        activity.refreshOrders(true);
        // A count of two shows that A7 was not notified again on the second poll.
        waitUntil(() -> notifications(app).size() == 2);
        assertEquals("Neuer Auftrag: Zustellung bei Kiel", shadowOf(activity.getVoice().tts).getLastSpokenText());

        // Tapping "Ablehnen" brings the order's action to the map screen, which sends the status.
        controller.newIntent(shadowOf(notifications(app).get(0).actions[1].actionIntent).getSavedIntent());
        waitUntil(() -> !dispatch.statuses().isEmpty());
        // Notification 0 belongs to A7, so its decline must send A7's "abgelehnt" status.
        assertEquals("A7", dispatch.statuses().get(0).getString("order_id"));
        assertEquals("abgelehnt", dispatch.statuses().get(0).getString("status"));
    }

    @Test
    public void aCameraPassedOnTheDriversOwnServerStaysInTheList() throws Exception {
        // Points the camera reports at ReportServerStub's endpoint with its token, so the camera
        // source is a server other than the standard one.
        app.getSharedPreferences("cameras", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", server.baseUrl() + ReportServerStub.PATH + "/meldungen.php")
                .putString("serverToken", ReportServerStub.TOKEN).commit();
        MainActivity activity = openMap().get();
        CameraSpot spot = new CameraSpot("bz-4", new GeoPoint(52.5, 13.45), 30, true, 0L, true, "mobil", "4", false);
        activity.speedCameras.put(spot.id, spot);

        // Only the standard server clears a passed camera; the driver's own server is not asked.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> RemoveOrderCoroutineKt.markCameraPassed(activity, spot, spot.location, 90, 30, continuation));

        assertTrue(activity.speedCameras.containsKey("bz-4"));
        // No report reached that server, and the camera is still listed.
        assertTrue(ReportServerStub.current().reports().isEmpty());
    }
}
