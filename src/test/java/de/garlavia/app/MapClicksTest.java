/*
 * Robolectric tests that load the map style from StubServer and feed position fixes through
 * NavigationTest.fix. They search for a destination and get routes, then tap map features or press
 * buttons. Results are read back from the GeoJSON sources in the loaded style and from the warning
 * markers on main.layers. openMap and tapAt are static so other test classes reuse them. tapAt
 * centres the camera on a place at zoom 15 and taps the middle of the map view, so a feature drawn
 * at that place lies under the tap. Routing and warnings arrive asynchronously, so each step waits
 * with waitUntil on the activity's state before asserting.
 */
package de.garlavia.app;

import static de.garlavia.app.PodActivityTest.waitUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.Customer;
import unnamed.DriveTimeManager;
import unnamed.GeoPoint;
import unnamed.LanguageManager;
import unnamed.RestrictionType;
import unnamed.RoadRestriction;
import unnamed.Route;
import unnamed.WarnMarker;

/** Taps on the map's features and the main screen's dialog actions (MapClickListener, MainActivityClickListener, TaskRunnable2). */
@RunWith(RobolectricTestRunner.class)
public class MapClicksTest {

    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        LanguageManager.languageCode = "de";
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        // Granted before any activity is built, so the permission is already held when the map
        // screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static MainActivity openMap() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until both the map object and its style exist; features reads its sources from
        // that style.
        waitUntil(() -> main.map != null && main.map.getStyle() != null);
        return main;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A tap (finger down and up) on the map view where the place is, the camera over it at zoom 15. */
    static void tapAt(MainActivity main, double lat, double lon) {
        // A 0 ms camera move puts the place at the centre of the view, which is where the x and y
        // below aim the touch.
        main.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15.0), 0);
        float x = main.mapView.getWidth() / 2f;
        float y = main.mapView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart and without movement, form a tap rather than
        // a drag or a long press.
        main.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The features the app has put into the loaded style's GeoJSON source. */
    static List<Feature> features(MainActivity main, String sourceId) {
        GeoJsonSource source = main.map.getStyle().getSourceAs(sourceId);
        // The query has no filter, so it returns whatever features the source yields; it needs the
        // style to be loaded and the id to name a GeoJsonSource.
        return source.querySourceFeatures(null);
    }

    @Test
    public void aPlaceFoundByTheSearchFieldIsDrawnWithItsRoutesAndTheTappedAlternativeIsGuidedUntilCancelled() throws Exception {
        MainActivity main = openMap();
        // A first fix at the start place gives the search and the routing a current position.
        NavigationTest.fix(main, RoutingTest.KASSEL, 0, System.currentTimeMillis());
        main.getSearchInput().setText("Göttingen");
        main.getSearchInput().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits until there are two or more routes, rerouting has ended and a hazard marker is
        // among the warnings.
        waitUntil(() -> main.routes.size() >= 2 && !main.rerouting && kinds(main).contains("hazard"));

        // The search result must be stored first in the recents, under its postcode-and-town
        // label.
        assertEquals("37073 Göttingen", ((Customer) main.getCustomers().loadRecents().get(0)).getLabel());
        Point destination = (Point) features(main, "lkw-dest-src").get(0).geometry();
        assertEquals(51.5413, destination.latitude(), 1e-9);
        assertEquals(1, features(main, "lkw-route-src").size());
        List<Feature> alternatives = features(main, "lkw-alt-src");
        // Each route other than the selected one is drawn as one alternative feature.
        assertEquals(main.routes.size() - 1, alternatives.size());

        // The alternative's point farthest from the chosen route is tapped; the traffic on the A 7
        // before Göttingen is not on it, so its warning goes.
        Feature alternative = alternatives.get(0);
        // For each point of the alternative, nearest is its smallest planar distance in degrees to
        // any point of the selected route, and far ends as the point with the largest such
        // distance. For example, a point 0.02° away beats one 0.001° away. A tie keeps the earlier
        // point because the comparison is strict.
        Point far = null;
        double farthest = -1;
        for (Point p : ((LineString) alternative.geometry()).coordinates()) {
            double nearest = Double.MAX_VALUE;
            for (GeoPoint q : main.routes.get(main.layers.selectedIndex).points) {
                nearest = Math.min(nearest, Math.hypot(p.latitude() - q.lat, p.longitude() - q.lon));
            }
            if (nearest > farthest) {
                farthest = nearest;
                far = p;
            }
        }
        // One label feature per route is expected, counting the selected route and the
        // alternatives alike.
        assertEquals(main.routes.size(), features(main, "lkw-route-labels-src").size());
        tapAt(main, far.latitude(), far.longitude());
        // The tapped feature's idx property is the route index that must become selected.
        int chosen = alternative.getNumberProperty("idx").intValue();
        assertEquals(chosen, main.layers.selectedIndex);
        // The hazard warning goes away asynchronously after the switch, so the test waits before
        // the combined check.
        waitUntil(() -> !kinds(main).contains("hazard"));
        assertTrue(kinds(main).toString(), kinds(main).contains("roadworks") && !kinds(main).contains("hazard"));
        Route route = main.routes.get(chosen);
        // Route info must begin with the distance in km to one decimal and the duration in whole
        // minutes. Locale.ROOT keeps the decimal point a dot, so 30000 m and 1800 s give 30.0 km ·
        // 30 min.
        assertTrue(main.getRouteInfo().getText().toString().startsWith(
                String.format(java.util.Locale.ROOT, "%.1f km · %d min", route.distance / 1000, Math.round(route.duration / 60))));

        // Start guides along the chosen alternative; cancelling empties the step and route lines. The
        // fixes come a second or more apart, as GPS gives them.
        MainScreenTest.find(main.getWindow().getDecorView(), "▶ Start").performClick();
        // After Start and a fix at the route's middle point, only the chosen route may remain, and
        // distanceMeters must equal that route's full distance within 1 m.
        NavigationTest.fix(main, route.points.get(route.points.size() / 2), 60, System.currentTimeMillis() + 2000);
        assertEquals(List.of(route), main.routes);
        assertEquals(route.distance, main.distanceMeters, 1);
        assertTrue(route.steps.contains(main.state.nextStep));
        assertTrue(main.getStepInfo().getText().toString().contains(main.state.nextStep.instruction));
        MainScreenTest.find(main.getWindow().getDecorView(), "✖ Route abbrechen").performClick();
        ShadowLooper.idleMainLooper();
        // Pressing cancel only opens a confirmation; navigating stays true until the positive
        // button is pressed.
        assertTrue(main.navigating);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(main.activeRoute);
        // A later fix after cancelling must leave the step and route texts empty and the warning
        // source without features.
        NavigationTest.fix(main, route.points.get(route.points.size() / 2), 60, System.currentTimeMillis() + 4000);
        assertEquals("", main.getStepInfo().getText().toString());
        assertEquals("", main.getRouteInfo().getText().toString());
        assertTrue(features(main, "lkw-warn-src").isEmpty());
    }

    /** The kinds of the warning markers on the map (traffic is a "hazard"). */
    private static List<String> kinds(MainActivity main) {
        List<String> kinds = new ArrayList<>();
        // warnings is read as a raw list and each element is cast to WarnMarker, so an element of
        // another type throws ClassCastException.
        for (Object marker : (List<?>) main.layers.warnings) {
            kinds.add(((WarnMarker) marker).warnType);
        }
        return kinds;
    }

    @Test
    public void aNewDestinationThatCannotBeRoutedLeavesNoRouteAndStartPlansAnew() throws Exception {
        MainActivity main = openMap();
        NavigationTest.fix(main, RoutingTest.KASSEL, 0, System.currentTimeMillis());
        main.getSearchInput().setText("Göttingen");
        main.getSearchInput().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first search is left to finish with routes and at least one warning, so the next
        // steps show that all of them are cleared.
        waitUntil(() -> main.routes.size() >= 2 && !main.rerouting && !kinds(main).isEmpty());

        // Vienna is beyond the routing server's roads.
        main.getSearchInput().setText("Stephansdom");
        main.getSearchInput().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Once planning fails, the route info starts with Routing:, and all four route and warning
        // sources must then be empty.
        waitUntil(() -> main.getRouteInfo().getText().toString().startsWith("Routing:"));
        assertTrue(features(main, "lkw-route-src").isEmpty());
        assertTrue(features(main, "lkw-alt-src").isEmpty());
        assertTrue(features(main, "lkw-route-labels-src").isEmpty());
        assertTrue(features(main, "lkw-warn-src").isEmpty());

        // Toast history is reset so that the wait below ends only on a toast raised by the Start
        // press.
        ShadowToast.reset();
        MainScreenTest.find(main.getWindow().getDecorView(), "▶ Start").performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Start plans again and fails with the routing error text, leaving no selected route and a
        // null state.
        assertEquals("Routing: No suitable edges near location", ShadowToast.getTextOfLatestToast());
        assertNull(main.selectedRoute());
        assertNull(main.state);
    }

    @Test
    public void driveTimeResetClearsTheCountersButKeepsTheAssistantOn() throws Exception {
        MainActivity main = openMap();
        // The static prefs are cleared and the block, day and on values are committed
        // synchronously before the menu action runs. Here 5400000 ms is 1:30 and 7200000 ms is
        // 2:00.
        DriveTimeManager.prefs = null;
        DriveTimeManager.getPrefs(main).edit().putLong("block", 5_400_000L).putLong("day", 7_200_000L).putBoolean("on", true).commit();
        main.onMenuAction("drive");
        // The neutral button opens a list and the test picks its first entry. Both counters must
        // then read 0 while on stays true.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(dialog().getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();

        assertEquals(0L, DriveTimeManager.getPrefs(main).getLong("block", 0L));
        assertEquals(0L, DriveTimeManager.getPrefs(main).getLong("day", 0L));
        assertTrue(DriveTimeManager.getPrefs(main).getBoolean("on", false));
        assertEquals("Lenkzeit zurückgesetzt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void routeOverviewPutsTheWholeRouteOnTheScreen() throws Exception {
        MainActivity main = openMap();
        // Three points from 50°, 8° to 52°, 11°. The expected centre 51.0, 9.5 is both the middle
        // of their bounds, (50+52)/2 and (8+11)/2, and the middle point itself.
        List<GeoPoint> points = List.of(new GeoPoint(50.0, 8.0), new GeoPoint(51.0, 9.5), new GeoPoint(52.0, 11.0));
        main.layers.setRoute(List.of(new Route(points, List.of(), List.of(), 30000.0, 1800.0, 0.0, 1800.0, List.of(), "", new int[0], "", List.of(), 0.0)), 0);
        main.onMenuAction("overview");

        assertEquals(51.0, main.map.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(9.5, main.map.getCameraPosition().target.getLongitude(), 1e-9);
    }
}
