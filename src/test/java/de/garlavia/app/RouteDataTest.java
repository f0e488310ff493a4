/*
 * Tests the route-side data on the map screen, using Robolectric against a stub server. Each test
 * marks setup as done in German, opens the map through a shared helper, plants a position fix,
 * then searches a destination or selects a vehicle. It then reads what the activity produced:
 * icons in named map sources, dialog rows, toasts and the extras of the menu intent. The camera
 * tests point the "cameras" preferences at the report-server stub before routing. The restriction
 * tests save and select a vehicle profile before the fix, so the underpass is judged against that
 * vehicle's height.
 */
package de.garlavia.app;

import static de.garlavia.app.PodActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.geojson.Feature;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.garlavia.stubs.ReportServerStub;
import org.json.JSONObject;
import unnamed.CameraService;
import java.util.concurrent.TimeUnit;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.robolectric.shadows.ShadowLooper;
import unnamed.GeoPoint;
import unnamed.WarnMarker;
import unnamed.ProfileStore;
import unnamed.RoadRestriction;
import unnamed.VehicleProfile;
import unnamed.Route;
import unnamed.RoutePath;
import unnamed.ScoredPlace;
import unnamed.LanguageManager;
import unnamed.TrafficEvent;

/** The data along the route on the map screen: traffic, speed cameras, restrictions, roadworks, schools, reports, fuel. */
@RunWith(RobolectricTestRunner.class)
public class RouteDataTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so each test sees only its own stub
     * responses and recorded reports.
     */
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The static language is set before the map opens, because the German texts asserted below
        // depend on it.
        LanguageManager.languageCode = "de";
        Context app = RuntimeEnvironment.getApplication();
        // Fine location is granted before the map opens, since the tests feed the activity
        // position fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // commit() writes synchronously, so the flags are stored before the activity is built and
        // reads them.
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).putString("lang", "de").commit();
        main = MapClicksTest.openMap();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Types the place and fires the keyboard's search action, then waits until at least one route
     * exists and no reroute is still running, which means the search has settled.
     */
    private void searchAndRoute(String place) throws InterruptedException {
        main.getSearchInput().setText(place);
        main.getSearchInput().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> !main.routes.isEmpty() && !main.rerouting);
    }

    /**
     * Collects the "icon" property of every feature in the named map source, in the source's
     * order, keeping duplicates; contains() checks on this list tell which marker kinds are on the
     * map.
     */
    private List<String> icons(String source) {
        List<String> out = new ArrayList<>();
        for (Feature f : MapClicksTest.features(main, source)) {
            out.add(f.getStringProperty("icon"));
        }
        return out;
    }

    /**
     * Uses String.valueOf on each adapter item, so a null row becomes the text "null" instead of
     * throwing.
     */
    private static List<String> items(AlertDialog dialog) {
        ListView list = dialog.getListView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return out;
    }

    @Test
    public void aRouteOnTheA7ShowsItsTrafficInTheListAsMarkersAndOnTheMenuTile() throws Exception {
        NavigationTest.fix(main, RoutingTest.KASSEL, 0, System.currentTimeMillis());
        searchAndRoute("Göttingen");
        // Traffic markers are added asynchronously after the route arrives, so the test waits for
        // the hazard icon before asserting on it.
        waitUntil(() -> icons("lkw-warn-src").contains("lkw-warn-hazard"));
        assertTrue(icons("lkw-warn-src").contains("lkw-warn-hazard"));
        // without a report server the cameras come from OSM alone, and there are none on this route
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Keine Blitzer auf dieser Route (Daten aus OpenStreetMap & Meldungen)", ShadowToast.getTextOfLatestToast());

        // The second main button opens the traffic list for the selected route, whose rows must
        // mention both roadworks and a closure.
        main.mainButtons.get(1).performClick();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = String.join("\n", items(list));
        assertTrue(text, text.contains("Baustelle") && text.contains("Sperrung"));
        List<TrafficEvent> traffic = main.selectedRoute().traffic;
        // Finds the first event delayed by at least a minute. With delays 0, 30 and 240 s, slow
        // ends at 2. The loop has no bound, so a route without such an event fails with an index
        // error.
        int slow = 0;
        while (traffic.get(slow).delaySeconds < 60) {
            slow++;
        }
        // Tapping that row opens a detail dialog. Its minutes come from integer division: 240 s
        // gives "+4 min" and 150 s gives "+2 min".
        shadowOf(list.getListView()).performItemClick(slow);
        String message = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("+" + traffic.get(slow).delaySeconds / 60 + " min"));

        // Opening the main menu starts an activity whose "traffic" extra must equal the route's
        // event count; the -1 default tells a missing extra apart from zero.
        main.openMainMenu();
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(traffic.size(), menu.getIntExtra("traffic", -1));
    }

    @Test
    public void drivingTowardsACameraOnTheRouteWarnsAndTheCameraCanBeConfirmed() throws Exception {
        // Points the report server at the stub, with its token, before routing, so the report sent
        // below and the route's mobile cameras both go through it.
        RuntimeEnvironment.getApplication().getSharedPreferences("cameras", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", server.baseUrl() + ReportServerStub.PATH + "/meldungen.php")
                .putString("serverToken", ReportServerStub.TOKEN).commit();
        long now = System.currentTimeMillis();
        NavigationTest.fix(main, RoutingTest.KASSEL, 0, now);
        searchAndRoute("Göttingen");
        // another driver reports a mobile camera 3 km along the route; the route is searched again
        Route first = main.selectedRoute();
        RoutePath firstPath = new RoutePath(first);
        // indexForDistance(3000) picks the shape point about 3 km along the path, and the report
        // is placed there.
        GeoPoint at = first.points.get(firstPath.indexForDistance(3000));
        CameraService service = new CameraService(main);
        service.sendReport(service.getServerConfig(), "blitzer", at, 60, "A 7", 0);
        // Firing the search action again with the text already in the field plans the route anew,
        // so the new report is taken into account.
        main.getSearchInput().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> !main.routeCameras.isEmpty());
        ScoredPlace camera = main.routeCameras.get(0);
        // Each camera found on the route has exactly one feature in the camera source.
        assertEquals(main.routeCameras.size(), MapClicksTest.features(main, "lkw-cam-src").size());

        // about 300 m before the camera on the route
        Route route = main.selectedRoute();
        RoutePath path = new RoutePath(route);
        // The start point is the fallback for a camera less than 300 m from the start.
        GeoPoint before = route.points.get(0);
        for (GeoPoint p : route.points) {
            // Keeps the last point in route order that lies more than 300 m short of the camera.
            // With the camera at 3000 m, a point at 2650 m qualifies and one at 2750 m does not.
            if (path.project(p).distance < camera.alongRoute - 300) {
                before = p;
            }
        }
        // The fix carries a timestamp one second later than the first, so it counts as the newer
        // position.
        NavigationTest.fix(main, before, 50, now + 1000);
        String row = texts(main.cameraRow);
        assertTrue(row, row.contains("Blitzer in"));

        // The report count is taken before confirming, so the confirmation can be found at index
        // sent afterwards.
        int sent = ReportServerStub.current().reports().size();
        button(main.cameraRow, "Bestätigen").performClick();
        waitUntil(() -> ReportServerStub.current().reports().size() > sent);
        JSONObject report = ReportServerStub.current().reports().get(sent);
        assertEquals("blitzer", report.optString("type"));
        waitUntil(() -> "Danke für die Rückmeldung".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Danke für die Rückmeldung", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOwnServerWhoseAddressHasAQueryGivesTheRouteItsMobileCameras() throws Exception {
        // Same as the previous test, except the server address already has a query string; the
        // route must still get the reported camera.
        RuntimeEnvironment.getApplication().getSharedPreferences("cameras", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", server.baseUrl() + ReportServerStub.PATH + "/meldungen.php?land=de")
                .putString("serverToken", ReportServerStub.TOKEN).commit();
        NavigationTest.fix(main, RoutingTest.KASSEL, 0, System.currentTimeMillis());
        searchAndRoute("Göttingen");
        Route first = main.selectedRoute();
        CameraService service = new CameraService(main);
        service.sendReport(service.getServerConfig(), "blitzer", first.points.get(new RoutePath(first).indexForDistance(3000)), 60, "A 7", 0);
        main.getSearchInput().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> !main.routeCameras.isEmpty());
        // Exactly one camera is expected: the one report sent, and none from other sources on this
        // route.
        assertEquals(1, main.routeCameras.size());
    }

    /**
     * Joins each child's text, one per line. A null group gives an empty string, so a missing row
     * shows up as a failed assertion. Every child must be a TextView, or the cast throws.
     */
    private static String texts(android.view.ViewGroup group) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; group != null && i < group.getChildCount(); i++) {
            out.append(((android.widget.TextView) group.getChildAt(i)).getText()).append('\n');
        }
        return out.toString();
    }

    /**
     * Returns the first child whose text contains the label. If none does, it throws an
     * AssertionError that names the label; a null group throws before that.
     */
    private static android.view.View button(android.view.ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((android.widget.TextView) group.getChildAt(i)).getText().toString().contains(label)) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError(label);
    }

    /** The 3.5 m railway underpass of the B 80 at Hann. Münden (Overpass stand-in). */
    static final GeoPoint UNDERPASS = new GeoPoint(51.40725, 9.69525);

    /** The vehicle of the given height is selected; a fix near the underpass, and the map's restrictions once the camera rests. */
    private List<String> restrictionIconsNearTheUnderpass(double height) throws Exception {
        // The profile is saved and selected before the fix, so the restrictions near the underpass
        // are rated against this height; the other values match the other truck profiles.
        ProfileStore store = new ProfileStore(main);
        store.save(new VehicleProfile("t", "LKW", 16.5, 2.55, height, 40.0, 11.5, false, false, false, "lkw"));
        store.select("t");
        NavigationTest.fix(main, UNDERPASS, 0, System.currentTimeMillis());
        // Runs two seconds of posted main-thread work, so the camera comes to rest and the
        // restriction lookup can start.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitUntil(() -> !icons("lkw-restr-src").isEmpty());
        return icons("lkw-restr-src");
    }

    @Test
    public void aFourMetreTruckNearTheUnderpassSeesItMarkedAsViolationWithItsDetailsOnATap() throws Exception {
        List<String> icons = restrictionIconsNearTheUnderpass(4.0);
        // The icon name holds the kind, the limit with a German decimal comma, and the verdict:
        // 4.0 m against 3.5 m gives VIOLATION.
        assertTrue(icons.toString(), icons.contains("restr-HEIGHT-3,5 m-VIOLATION"));
        RoadRestriction underpass = null;
        for (RoadRestriction r : main.restrictions) {
            // The null check comes first because the comparison unboxes value. If several
            // restrictions match, the last one wins; if none does, underpass stays null and the
            // tap below throws.
            if (r.value != null && r.value == 3.5) {
                underpass = r;
            }
        }
        MapClicksTest.tapAt(main, underpass.location.lat, underpass.location.lon);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A tap on the marker opens a dialog whose title is the activity's own description of that
        // restriction.
        assertEquals(main.restrictionDescription(underpass),
                ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void aTruckOf34MetresSeesTheUnderpassWithoutWarningAndZoomedOutTheMarkersGo() throws Exception {
        List<String> icons = restrictionIconsNearTheUnderpass(3.4);
        // 3.4 m is under the 3.5 m limit, so the marker is informational, and no icon in the list
        // may carry VIOLATION or CLOSE.
        assertTrue(icons.toString(), icons.contains("restr-HEIGHT-3,5 m-INFO"));
        assertFalse(icons.toString(), String.join(",", icons).contains("VIOLATION") || String.join(",", icons).contains("CLOSE"));

        // Zooms out to level 12 with zero duration; after idling, both the restriction list and
        // its map source must be empty.
        main.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(UNDERPASS.lat, UNDERPASS.lon), 12.0), 0);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(main.restrictions.isEmpty());
        assertTrue(icons("lkw-restr-src").isEmpty());
    }

    @Test
    public void roadworksAndSchoolsOfTheRoutesCellsAreShown() throws Exception {
        NavigationTest.fix(main, RoutingTest.KASSEL, 0, System.currentTimeMillis());
        searchAndRoute("Göttingen");
        // School markers come with the route's other warnings, so waiting for one means the
        // warning layer has been filled.
        waitUntil(() -> icons("lkw-warn-src").contains("lkw-warn-school"));
        List<String> kinds = new ArrayList<>();
        for (WarnMarker m : (List<WarnMarker>) main.layers.warnings) {
            kinds.add(m.warnType);
        }
        assertTrue(kinds.toString(), kinds.contains("roadworks") && kinds.contains("school") && kinds.contains("kindergarten"));
    }

    @Test
    public void aRouteOffTheMotorwaysShowsNoTraffic() throws Exception {
        ProfileStore store = new ProfileStore(main);
        // The second boolean is set, as in the toll-free truck of RoutingTest, where it sends
        // use_tolls 0 and the route leaves the A 7 for the B 3.
        store.save(new VehicleProfile("t", "LKW", 16.5, 2.55, 4.0, 40.0, 11.5, false, true, false, "lkw"));
        store.select("t");
        NavigationTest.fix(main, RoutingTest.KASSEL, 0, System.currentTimeMillis());
        searchAndRoute("Göttingen");
        // No motorway reference on the route, so no motorway traffic is expected.
        assertTrue(main.selectedRoute().roads.isEmpty());
        waitUntil(() -> icons("lkw-warn-src").contains("lkw-warn-school"));
        // Other warning markers may remain, but none may be of the hazard kind that carries
        // traffic.
        for (WarnMarker m : (List<WarnMarker>) main.layers.warnings) {
            assertFalse(m.toString(), m.warnType.equals("hazard"));
        }
        // With no traffic, the list button shows a toast instead of a dialog.
        main.mainButtons.get(1).performClick();
        assertEquals("Keine Staus auf der Route", ShadowToast.getTextOfLatestToast());
        main.openMainMenu();
        // The menu intent still carries the extra, set to zero rather than left out.
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("traffic", -1));
    }
}
