/*
 * Robolectric tests of the main menu round trip. tap calls openMainMenu and takes the started
 * MenuActivity intent. It then feeds back a RESULT_OK result carrying a menu_action extra, as a
 * tapped tile would. MainActivity's handling is checked through its dialogs, settings, camera and
 * layers, and through the stubs behind them. The map comes from MapClicksTest.openMap, and each
 * test starts a StubServer and stores the setup flag first.
 */
package de.garlavia.app;

import static de.garlavia.app.MapClicksTest.openMap;
import static de.garlavia.app.PodActivityTest.waitUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.stubs.ReportServerStub;
import de.garlavia.stubs.StubServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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

import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.offline.OfflineManager;
import org.maplibre.android.offline.OfflineRegion;

import unnamed.CurrentOrder;
import unnamed.Customer;
import unnamed.DriveTimeManager;
import unnamed.FavoriteCustomer;
import unnamed.GeoPoint;
import unnamed.LanguageManager;
import unnamed.Route;
import unnamed.TrafficEvent;

/** The main menu's tiles: the menu hands the tile back as its result and the main screen acts on it. */
@RunWith(RobolectricTestRunner.class)
public class MenuActionsTest {

    /**
     * The parking test expects its first entry at 300 m. The via point asserted there, 51.3625,
     * 9.4920, lies 0.0025° south and 0.001° west of this point, about 287 m away.
     */
    private static final GeoPoint KASSEL_NORD = new GeoPoint(51.3650, 9.4930);

    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        LanguageManager.languageCode = "de";
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the menu and hands the tile back as the menu does when it is tapped. */
    private static void tap(MainActivity main, String action) {
        main.openMainMenu();
        // Taking the next started-for-result intent also removes it from the shadow's queue, so
        // each tap sees only its own menu start.
        Intent menu = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // receiveResult pairs the intent with its request code and delivers the result to
        // onActivityResult.
        shadowOf(main).receiveResult(menu, Activity.RESULT_OK, new Intent().putExtra("menu_action", action));
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String items(AlertDialog dialog) {
        ListView list = dialog.getListView();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(list.getAdapter().getItem(i)).append('\n');
        }
        return text.toString();
    }

    private static void pick(AlertDialog dialog, int item) {
        shadowOf(dialog.getListView()).performItemClick(item);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Every route built here has the same distance and times; only the points and the traffic
     * differ.
     */
    private static Route route(List<GeoPoint> points, List<TrafficEvent> traffic) {
        return new Route(points, List.of(), traffic, 30000.0, 1800.0, 0.0, 1800.0, List.of(), "", new int[0], "", List.of(), 0.0);
    }

    @Test
    public void destinationTilesDriveToHomeRecentsAndCustomers() throws Exception {
        app.getSharedPreferences("settings", 0).edit()
                .putString("fav_home", "{\"lat\":51.3127,\"lon\":9.4797,\"label\":\"Kassel\"}").commit();
        MainActivity main = openMap();
        tap(main, "home");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(new Customer(new GeoPoint(51.3127, 9.4797), "Kassel"), main.activeRoute.target);

        // Work is not saved yet: its menu asks how, here the current position.
        main.currentPosition = KASSEL_NORD;
        tap(main, "work");
        AlertDialog work = dialog();
        assertTrue(items(work).contains("Aktuelle Position"));
        // Item 3 is expected to be the current position; the stored work latitude then equals
        // KASSEL_NORD's 51.365.
        pick(work, 3);
        assertEquals(51.365, new JSONObject(main.settings.getString("fav_work", "{}")).getDouble("lat"), 1e-9);

        // Cancelling first leaves no active route, so the recents pick below is what sets it; at
        // this point the recents hold only the home destination.
        tap(main, "cancel_route");
        assertNull(main.activeRoute);
        tap(main, "recents");
        assertEquals("Kassel\n", items(dialog()));
        pick(dialog(), 0);
        assertEquals("Kassel", main.activeRoute.target.getLabel());

        main.getCustomers().saveCustomer(new FavoriteCustomer("k-1", "Spedition Nord", "Hafenstr. 1", "34123", "Kassel", "", 51.30, 9.52));
        tap(main, "customers");
        assertTrue(items(dialog()).contains("Spedition Nord\nHafenstr. 1, 34123 Kassel"));
        pick(dialog(), 0);
        // Choosing a customer gives a CurrentOrder with a null status and the customer id k-1 in
        // the slot that holds the order id for orders.
        assertEquals(new CurrentOrder(new Customer(new GeoPoint(51.30, 9.52), "Spedition Nord"), null, "k-1"), main.activeRoute);

        // save_customer stores the active route's target; the saved list is cast unchecked and
        // searched by name and exact coordinates.
        main.activeRoute = new CurrentOrder(new Customer(new GeoPoint(51.40, 9.60), "Lager Ost"), null, null);
        tap(main, "save_customer");
        @SuppressWarnings("unchecked")
        List<FavoriteCustomer> saved = (List<FavoriteCustomer>) main.getCustomers().loadCustomers();
        assertTrue(saved.stream().anyMatch(c -> c.name.equals("Lager Ost") && c.lat == 51.40 && c.lon == 9.60));
    }

    @Test
    public void tripTilesRemoveTheViaStopShowTheTrafficAndTheOverview() throws Exception {
        MainActivity main = openMap();
        List<GeoPoint> points = List.of(new GeoPoint(51.0, 9.0), new GeoPoint(51.2, 9.4), new GeoPoint(51.4, 9.8));
        main.layers.setRoute(List.of(route(points, List.of(
                new TrafficEvent(1, 2, 600, 2, "JAM", null, "A 7: 4 km Stau", "autobahn", false, null, false, false)))), 0);
        // A via stop is set up by hand, with the destination at the last point and both the
        // location info and the via at the middle point.
        main.activeRoute = new CurrentOrder(new Customer(points.get(2), "Ziel"), null, null);
        main.currentLocationInfo = new Customer(points.get(1), "Rastplatz");
        main.layers.via = points.get(1);

        tap(main, "via_remove");
        assertNull(main.currentLocationInfo);
        assertNull(main.layers.via);

        tap(main, "overview");
        // The expected centre is 51.2, 9.4, the middle of the bounds (51.0+51.4)/2 and
        // (9.0+9.8)/2.
        assertEquals(51.2, main.map.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(9.4, main.map.getCameraPosition().target.getLongitude(), 1e-9);

        tap(main, "traffic");
        // Traffic items read kind · text; picking one zooms the camera to 13 and shows the event
        // text in a message dialog.
        assertTrue(items(dialog()).contains("Stau · A 7: 4 km Stau"));
        pick(dialog(), 0);
        assertEquals(13.0, main.map.getCameraPosition().zoom, 1e-9);
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().startsWith("A 7: 4 km Stau"));

        // The toggle is checked against whatever value is stored, so the test does not depend on
        // the default.
        boolean voice = main.settings.getBoolean("voice", true);
        tap(main, "sound");
        assertEquals(!voice, main.settings.getBoolean("voice", true));

        tap(main, "cancel_route");
        assertNull(main.activeRoute);
        assertFalse(main.navigating);
        assertTrue(main.layers.routes.isEmpty());
    }

    @Test
    public void parkingTileListsTruckParkingAndTheChosenOneBecomesTheViaStop() throws Exception {
        MainActivity main = openMap();
        main.currentPosition = KASSEL_NORD;
        main.activeRoute = new CurrentOrder(new Customer(new GeoPoint(51.5, 9.9), "Göttingen"), null, null);
        tap(main, "parking");
        // The parking list appears after an asynchronous lookup, so the test waits for a dialog
        // before reading its items.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(items(dialog()), items(dialog()).startsWith("🅿 300 m · Rastplatz Kassel-Nord (Rastplatz)\n"));
        pick(dialog(), 0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Rastplatz Kassel-Nord", main.currentLocationInfo.getLabel());
        assertEquals(new GeoPoint(51.3625, 9.4920), main.layers.via);
    }

    @Test
    public void driveTileShowsTheDrivingAndRestTimes() throws Exception {
        MainActivity main = openMap();
        DriveTimeManager.prefs = null;
        // 5400000 ms is 1:30, 7200000 ms is 2:00 and 36000000 ms is 10:00; the remaining time of
        // 3:00 is asserted as the dialog shows it.
        DriveTimeManager.getPrefs(main).edit().putLong("block", 5_400_000L).putLong("day", 7_200_000L)
                .putLong("week", 36_000_000L).commit();
        tap(main, "drive");
        String text = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains("Lenkzeit seit der Pause: 1:30"));
        assertTrue(text, text.contains("Restlenkzeit: 3:00"));
        assertTrue(text, text.contains("Heute gefahren: 2:00"));
        assertTrue(text, text.contains("Diese Woche: 10:00"));
    }

    @Test
    public void reportTileSendsTheChosenReportAtThePosition() throws Exception {
        // The report address points to the stub's path and carries the stub's token, so the sent
        // report is recorded by ReportServerStub.
        app.getSharedPreferences("cameras", 0).edit()
                .putString("serverUrl", server.baseUrl() + ReportServerStub.PATH + "/meldungen.php")
                .putString("serverToken", ReportServerStub.TOKEN).commit();
        MainActivity main = openMap();
        main.currentPosition = KASSEL_NORD;
        tap(main, "report");
        // Item 1 must send the type stau, and the report must carry the current position's
        // latitude.
        pick(dialog(), 1);
        waitUntil(() -> !ReportServerStub.current().reports().isEmpty());
        JSONObject report = ReportServerStub.current().reports().get(0);
        assertEquals("stau", report.getString("type"));
        assertEquals(51.365, report.getDouble("lat"), 1e-9);
    }

    @Test
    public void offlineTileSavesTheVisibleMapArea() throws Exception {
        MainActivity main = openMap();
        // Centre 51.31, 9.48 at zoom 12; the saved region must contain this centre and span zoom 9
        // to 14.
        main.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.31, 9.48), 12.0), 0);
        tap(main, "offline");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Kartenbereich wird gespeichert: Bereich vom "));
        List<OfflineRegion> regions = new ArrayList<>();
        // The callback fills regions once the main looper is idled below, and the last entry is
        // taken as the newest. If listing fails, regions stays empty and get throws.
        OfflineManager.getInstance(main).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                regions.addAll(List.of(offlineRegions));
            }

            @Override
            public void onError(String error) {
            }
        });
        ShadowLooper.idleMainLooper();
        OfflineRegion region = regions.get(regions.size() - 1);
        assertTrue(new String(region.getMetadata(), StandardCharsets.UTF_8).startsWith("Bereich vom "));
        assertEquals(9.0, region.getDefinition().getMinZoom(), 1e-9);
        assertEquals(14.0, region.getDefinition().getMaxZoom(), 1e-9);
        LatLngBounds bounds = region.getDefinition().getBounds();
        assertTrue(bounds.latitudeSouth < 51.31 && 51.31 < bounds.latitudeNorth);
        assertTrue(bounds.longitudeWest < 9.48 && 9.48 < bounds.longitudeEast);
    }

    @Test
    public void ordersTileOpensTheOrdersAndTheChosenOrderBecomesTheDestination() throws Exception {
        MainActivity main = openMap();
        tap(main, "orders");
        Intent orders = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(OrdersActivity.class.getName(), orders.getComponent().getClassName());
        // The orders screen hands back the order id, label, status and coordinates as extras; they
        // must become the CurrentOrder and the drawn destination.
        shadowOf(main).receiveResult(orders, Activity.RESULT_OK, new Intent().putExtra("order_id", "A-17")
                .putExtra("label", "Müller GmbH").putExtra("status", "neu").putExtra("lat", 51.31).putExtra("lon", 9.47));
        ShadowLooper.idleMainLooper();
        assertEquals(new CurrentOrder(new Customer(new GeoPoint(51.31, 9.47), "Müller GmbH"), "neu", "A-17"), main.activeRoute);
        assertEquals(new GeoPoint(51.31, 9.47), main.layers.destination);
    }
}
