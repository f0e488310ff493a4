/*
 * Robolectric tests that drive the app's dispatch features against a local stub server. They cover
 * company link requests and their notification, the company picker, ending a link, the tracking
 * service's position uploads, pausing and resuming tracking, and per-point speed limits. Each test
 * gets a fresh server and a registered vehicle from startServer, and the cached licence config
 * points Account at that server; stopServer clears the config again. Coroutine tasks run
 * synchronously through run, and the helpers requested and linked build the link state a test
 * needs before any screen opens. Outcomes are awaited by polling dialogs, toasts, notifications
 * and what the stub recorded.
 */
package de.garlavia.app;

import static de.garlavia.app.PodActivityTest.waitUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import unnamed.Account;
import unnamed.ApiClient;
import unnamed.CompanyItem;
import unnamed.GeoPoint;
import unnamed.LicenseConfig;
import unnamed.NaviLinkAnswerTask;
import unnamed.NaviSyncTask;
import unnamed.Route;
import unnamed.RouteProgress;
import unnamed.RoutingClient;
import unnamed.ServiceCoroutine;
import unnamed.UiUtils;

/** The services coroutines and live tracking: invites, company picker, tracking pause, speed limits. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Started before each test and stopped after it, so no recorded requests, links or positions
     * carry over between tests.
     */
    private StubServer server;
    /**
     * Dispatch side of the stub server: tests create link requests through it and read back the
     * links, devices, positions and tracking states it recorded.
     */
    private DispatchServerStub dispatch;
    /**
     * Client logged in with the vehicle's password; the helpers and the assertions share it.
     */
    private ApiClient api;

    /**
     * The vehicle is added with the same password that connect is given at the end, and Account
     * gets its context and config before connect runs.
     */
    @Before
    public void startServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        dispatch = DispatchServerStub.current();
        dispatch.addVehicle(ApiClientTest.PLATE, "geheim");
        Account.INSTANCE.initContext(context);
        // The navi server sits below the licence server's address, pointed here at the stand-in.
        Account.INSTANCE.setCachedConfig(new LicenseConfig(server.baseUrl() + DispatchServerStub.PATH, "", ""));
        api = ApiClientTest.connect(context, server, "geheim");
    }

    @After
    public void stopServer() {
        // Account.INSTANCE is a single object that outlives the test, so its config is cleared
        // here; otherwise the next test would start with this server's address.
        Account.INSTANCE.setCachedConfig(null);
        server.stop();
    }

    /**
     * Blocks the test thread with runBlocking until the suspend lambda (compiled as a Function2 of
     * scope and continuation) completes, and returns its result for the caller to cast.
     * NaviSyncTask is passed in directly, so it is itself such a function.
     */
    private static Object run(Function2 task) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, task);
    }

    /**
     * Depth-first walk that adds root first, then each child in index order, so get(0) is the
     * first match in layout order. It returns out so that callers can pass a new list inline.
     */
    static <T extends View> List<T> views(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
        return out;
    }

    /** The dialog shown last, once it shows a view of the type. */
    private static AlertDialog dialogWith(Class<? extends View> type) throws InterruptedException {
        // The latest dialog may still be null, an earlier dialog, or an AlertDialog whose content
        // is not built yet, so the wait lasts until it is showing and holds a view of the wanted
        // type.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type, new ArrayList<>()).isEmpty());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Registers this device and lets a company ask for a link; gives the link's id. */
    private long requested(String company) throws Exception {
        // With 0 as the last argument the sync gives back a String, the device's navi id, which
        // the company's request is addressed to.
        String naviId = (String) run(new NaviSyncTask(api, null, 0));
        // The stub creates the request for that navi id and returns the new link's id.
        return dispatch.requestLink(naviId, company, "HH-X 1", "Touren Nord");
    }

    /** A link the company requested and the driver accepted, with live tracking; its id. */
    private long linked(String company) throws Exception {
        long id = requested(company);
        @SuppressWarnings("unchecked")
        List<CompanyItem> links = (List<CompanyItem>) run(new NaviSyncTask(api, null, 1));
        NaviLinkAnswerTask answer = new NaviLinkAnswerTask(api, links.get(0), true, true);
        // answer.run takes only a continuation, so it is wrapped in a lambda that ignores the
        // scope.
        run((Function2) (scope, continuation) -> answer.run((Continuation) continuation));
        return id;
    }

    @Test
    public void aLinkRequestIsAnnouncedOnceOnTheMapScreenAndItsTapOffersItForLiveTracking() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without this permission no notification could be posted for the test to find.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // setupDone skips the setup screens, so the launch intent opens the map screen.
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        // A driver with a navi id and no company of his own yet.
        app.getSharedPreferences("dispatch", 0).edit().remove("token").commit();
        // The map screen is built before the request exists, so the request can only come in
        // through its polling.
        Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage("de.garlavia.app")).setup();
        // The request comes after the map screen is set up; 16 s of idling then covers at least
        // one 15 s poll after it.
        long id = requested("Spedition Süd");
        // The map screen polls the orders, and with them the link requests, every 15 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Anfrage von Spedition Süd", notification.extras.getString(Notification.EXTRA_TITLE));

        // A tap opens the orders screen, which offers the request.
        notification.contentIntent.send();
        // Robolectric only records the started activity, so the test builds OrdersActivity from
        // that recorded intent itself.
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(OrdersActivity.class.getName(), tap.getComponent().getClassName());
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class, tap).setup().get();
        // The offer dialog is recognised by its checkbox, which carries the company's name.
        AlertDialog dialog = dialogWith(CheckBox.class);
        CheckBox live = views(dialog.getWindow().getDecorView(), CheckBox.class, new ArrayList<>()).get(0);
        assertTrue(live.getText().toString().contains("Spedition Süd"));

        // Offered once, it is not announced again; a new request is.
        notifications.cancelAll();
        // After cancelAll, any notification that reappears must come from this round. Exactly one,
        // titled with the new company, shows that the offered request is not announced again.
        requested("Spedition Nord");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("Anfrage von Spedition Nord", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // Ticking the box before the positive button accepts the request with live tracking. The
        // client's active link then becomes the link's id, and the stub marks the link "active".
        live.setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> api.getActiveLink() == id);
        assertEquals("active", dispatch.link(id).getString("status"));
        // Accepting leaves the orders screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theCompanyPickerOffersTheActiveCompaniesAndNobody() throws Exception {
        long id = linked("Spedition Süd");
        // Built without an intent, so no offer dialog comes up, only the screen's own buttons.
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();

        activity.activeBtn.performClick();
        ListView list = dialogWith(ListView.class).getListView();

        // One linked company plus the entry for nobody gives two items.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("\uD83D\uDD17 Spedition Süd", list.getAdapter().getItem(0).toString());
        assertEquals("\uD83D\uDEAB Niemand (kein Live-Tracking)", list.getAdapter().getItem(1).toString());
        // The company driven for is chosen.
        assertEquals(id, api.getActiveLink());
        // The checked position matches the active link, item 0 for the only company.
        assertEquals(0, list.getCheckedItemPosition());

        // "Niemand": the server hears it, and no company gets the position any more.
        shadowOf(list).performItemClick(1);
        // The choice reaches the server asynchronously, so the test waits for the client's active
        // link to fall to 0 before checking the server's device record.
        waitUntil(() -> api.getActiveLink() == 0);
        assertEquals(0, api.getActiveLink());
        assertEquals(0, dispatch.device(api.getNaviId()).getLong("current"));
        waitUntil(() -> "Live-Tracking an niemanden".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Live-Tracking an niemanden", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkIsEndedFromTheNaviIdDialogsCompanies() throws Exception {
        long id = linked("Spedition Süd");
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();

        // The neutral button of the navi id dialog only turns visible after a while, so the test
        // waits for that before clicking it.
        activity.naviBtn.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling the main looper lets the companies dialog show before it is read.
        ShadowLooper.idleMainLooper();
        ListView companies = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("🔗 Spedition Süd (HH-X 1)", companies.getAdapter().getItem(0).toString());
        // Picking the company opens a confirmation; its positive button ends the link.
        shadowOf(companies).performItemClick(0);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> api.getActiveLink() == 0);

        // The link is kept on the server with status "ended", and the device's current link is
        // reset to 0.
        assertEquals("ended", dispatch.link(id).getString("status"));
        assertEquals(0, api.getActiveLink());
        assertEquals(0, dispatch.device(api.getNaviId()).getLong("current"));
        waitUntil(() -> "Verbindung beendet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Verbindung beendet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withConsentTheTrackingServiceSendsItsPositionsWithTheOrderAndItsEta() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission lets the tracking service take the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        MainActivity map = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage("de.garlavia.app")).setup().get();
        // The order chosen on the orders screen is driven to.
        map.onMenuAction("orders");
        // The orders screen was started for a result; sending back a result with these extras
        // stands for the driver choosing order A1.
        Intent orders = shadowOf(map).getNextStartedActivityForResult().intent;
        shadowOf(map).receiveResult(orders, Activity.RESULT_OK, new Intent().putExtra("order_id", "A1")
                .putExtra("label", "Müller GmbH").putExtra("status", "neu").putExtra("lat", 51.31).putExtra("lon", 9.47));
        // Half an hour to go (the route progress the navigation keeps).
        map.state = new RouteProgress(0, 0, 0, 0, null, null, 0, 30000, 1800, false);

        // The consent as the setup's tracking step gives it.
        UiUtils.setTrackingConsent(app, true);
        // Giving consent starts TrackingService, but Robolectric only records the start. The test
        // therefore creates the service from that intent and runs its first start command.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), start.getComponent().getClassName());
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class, start).create().startCommand(0, 1);
        // The map screen hands the order and its ETA over on its next orders round (every 15 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.2);
        fix.setLongitude(9.4);
        fix.setSpeed(20f);
        fix.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands the fix to registered listeners, here the running
        // service.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The upload is asynchronous, so the test waits until the stub has a position for the
        // plate.
        waitUntil(() -> dispatch.position(ApiClientTest.PLATE) != null);

        JSONObject sent = dispatch.position(ApiClientTest.PLATE);
        assertEquals(51.2, sent.getDouble("lat"), 1e-9);
        // Location speeds are in metres per second, so a speed of 20 arrives as 72, converted to
        // km/h (20 × 3.6).
        assertEquals(72, sent.getInt("speed"));
        assertEquals("A1", sent.getString("order_id"));
        assertEquals(51.31, sent.getDouble("dest_lat"), 1e-9);
        // The 1800 s left on the route progress is added to the current time in seconds. The 60 s
        // tolerance absorbs the time between upload and assertion.
        assertEquals(System.currentTimeMillis() / 1000 + 1800, sent.getLong("eta"), 60);
        // Destroying the service keeps its static isRunning flag from leaking into later tests.
        service.destroy();
    }

    @Test
    public void liveTrackingPausesFromItsNotificationAndResumes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        UiUtils.setTrackingConsent(app, true);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), start.getComponent().getClassName());
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class, start).create().startCommand(0, 1);
        // The static flag is set while the service runs and cleared on destroy, as checked below.
        assertTrue(TrackingService.isRunning);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Live-Tracking aktiv", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The stub records each tracking state change in order; starting sends "live" first.
        waitUntil(() -> dispatch.tracking().size() == 1);
        assertEquals("live", dispatch.tracking().get(0).getString("state"));

        // "Pause / Privatfahrt" sends its intent to the service.
        Intent pause = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        // The pause action's intent is fed back as a second start command, as the system would
        // deliver it on a tap.
        service.withIntent(pause).startCommand(0, 2);
        assertTrue(UiUtils.isTrackingPaused(app));
        assertFalse(UiUtils.isTrackingActive(app));
        // After pausing, the service asks to be stopped, which Robolectric records as a stopped
        // service.
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        waitUntil(() -> dispatch.tracking().size() == 2);
        assertEquals("pause", dispatch.tracking().get(1).getString("state"));
        // A recorded stop does not run the service's lifecycle, so destroy is called to clear
        // isRunning.
        service.destroy();
        assertFalse(TrackingService.isRunning);

        // Resuming starts the service again and sends "live" as the third recorded state.
        UiUtils.resumeTracking(app);
        assertTrue(UiUtils.isTrackingActive(app));
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        waitUntil(() -> dispatch.tracking().size() == 3);
        assertEquals("live", dispatch.tracking().get(2).getString("state"));
    }

    @Test
    public void speedLimitsComeFromValhallaForEveryPointOfTheRoute() throws Exception {
        RoutingClient routing = new RoutingClient();
        // Kassel to Hann. Münden: A 7 (120 km/h) to Lutterberg, then the Lutterberger Straße (60 km/h).
        Route route = routing.fetchRoutes(RoutingTest.KASSEL, RoutingTest.HANN_MUENDEN, RoutingTest.TRUCK, 0, "", null,
                "through", null, List.of(), false, false).get(0);
        int n = route.points.size();
        // The task gets the point count, the route shape, the profile name and the routing client;
        // its result holds one limit per route point.
        ServiceCoroutine task = new ServiceCoroutine(n, route.shape, "truck", routing, null);

        // The lambda passes the scope on as well, since this task's run takes both a scope and a
        // continuation.
        int[] limits = (int[]) run((Function2) (scope, continuation) -> task.run((CoroutineScope) scope, (Continuation) continuation));

        assertEquals(n, limits.length);
        // The first point lies on the A 7, so it gets 120.
        assertEquals(120, limits[0]);
        // n − 2 is the last point inside an edge range, on the Lutterberger Straße.
        assertEquals(60, limits[n - 2]);
        // Edge ranges end before their last point, so the route's last point keeps 0.
        assertEquals(0, limits[n - 1]);
        // The route fetch is the stub's first recorded request, so the second one is the speed
        // limit lookup.
        JSONObject sent = new JSONObject(de.garlavia.stubs.ValhallaStub.requests().get(1).body().toString());
        assertEquals("edge_walk", sent.getString("shape_match"));
    }
}
