/*
 * Runs the map screen through simulated GPS fixes. setUp sets German as the language, marks setup
 * done, grants fine location, opens the map and completes the speech engine's init so that spoken
 * prompts are recorded. Each fix is sent through the LocationManager shadow and the main looper is
 * then idled, so the screen's state can be read right after the call. Searches go through the
 * search field and wait until routing settles; ValhallaStub records the routing requests, which
 * the tests inspect. fix, searchAndRoute and guidedTo are static so that other test classes can
 * call them.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;

import de.garlavia.stubs.StubServer;
import de.garlavia.stubs.ValhallaStub;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import unnamed.DriveTimeManager;
import unnamed.GeoPoint;
import unnamed.LanguageManager;
import unnamed.Route;
import unnamed.RouteStep;

/** The map screen with the host's position fixes: route, guidance, rerouting, street line, drive times. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        LanguageManager.setLanguage(RuntimeEnvironment.getApplication(), "de");
        // The static preferences field is reset so this test does not start with the value left by
        // an earlier one.
        DriveTimeManager.prefs = null;
        // German is registered as available, so the voice can use it once init reports success.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).putString("lang", "de").commit();
        main = MapClicksTest.openMap();
        // The init callback is fired by hand; until then nothing is spoken and getLastSpokenText
        // stays empty.
        shadowOf(main.getVoice().tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A GPS fix as the host delivers it to the registered listeners. */
    static void fix(MainActivity main, GeoPoint at, float kmh, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at.lat);
        location.setLongitude(at.lon);
        // Speed is given in km/h and stored in m/s: 50 km/h becomes about 13.9 m/s.
        location.setSpeed(kmh / 3.6f);
        location.setTime(time);
        // The elapsed-realtime clock is set from the same milliseconds, so both timestamps of a
        // fix agree.
        location.setElapsedRealtimeNanos(time * 1_000_000L);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    private String spoken() {
        return shadowOf(main.getVoice().tts).getLastSpokenText();
    }

    /** Searches the place in the search field and waits for its routes and the restrictions on them. */
    static void searchAndRoute(MainActivity main, String place) throws InterruptedException {
        main.getSearchInput().setText(place);
        main.getSearchInput().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Routes alone are not enough; the wait also covers rerouting and the route refresh, so
        // all of them have finished.
        PodActivityTest.waitUntil(() -> !main.routes.isEmpty() && !main.rerouting && !main.routeRefreshRunning);
    }

    @Test
    public void fixesGuideAlongTheRouteToTheSearchedPlace() throws Exception {
        // Fixes carry real clock times, so time checks treat them as current.
        long now = System.currentTimeMillis();
        fix(main, RoutingTest.KASSEL, 0, now);
        assertEquals(RoutingTest.KASSEL, main.currentPosition);
        searchAndRoute(main, "Witzenhausen");
        assertTrue(main.activeRoute.target.getLabel().contains("Witzenhausen"));
        assertTrue(main.routes.size() >= 2);
        Route route = main.selectedRoute();
        // the route carries the speed limits along its shape and the Autobahn's traffic
        assertNotNull(route.speedLimits);
        // speedLimits is indexed by shape point, so the middle entry belongs to the middle of the
        // route.
        assertTrue(route.speedLimits[route.points.size() / 2] > 0);
        assertFalse(route.traffic.isEmpty());

        // The eighth main button starts navigation; the wait after it lets the route be planned
        // again from the position.
        main.mainButtons.get(7).performClick();
        PodActivityTest.waitUntil(() -> !main.rerouting);
        assertTrue(main.navigating);
        route = main.selectedRoute();
        fix(main, route.points.get(0), 50, now + 1000);
        RouteStep first = main.state.nextStep;
        // Step 0 is the departure, so at the route's first point the next step is step 1, the
        // first maneuver.
        assertEquals(route.steps.get(1), first);
        assertTrue(main.getStepInfo().getText().toString().contains(first.instruction));
        // The announcement starts with a distance ("In …") and ends with the maneuver's
        // instruction.
        assertTrue(spoken(), spoken().startsWith("In ") && spoken().endsWith(first.instruction));
        assertTrue(main.getRouteInfo().getText().toString().contains("Ankunft"));
        double remaining = main.state.remaining;

        // past the first maneuver the next one is shown, with less left to drive
        fix(main, route.points.get(first.startIndex + 1), 80, now + 2000);
        // The fix one shape point past the first maneuver's startIndex moves the guidance beyond
        // it.
        assertTrue(main.state.stepIndex > 1);
        assertTrue(main.state.remaining < remaining);
        assertTrue(main.getStepInfo().getText().toString().contains(main.state.nextStep.instruction));

        // at the end the destination is reached and the navigation ends
        fix(main, route.points.get(route.points.size() - 1), 0, now + 3000);
        assertTrue(main.activeRoute.arrived);
        assertFalse(main.navigating);
    }

    /** The route to the customer (name and id) looked up in Witzenhausen is planned and drawn; "▶ Start" and a fix on it bring the guidance. */
    static void guidedTo(MainActivity main, String customer, String id) throws InterruptedException {
        // Waits until the customer's route is the active one, a route is selected and no rerouting
        // runs.
        PodActivityTest.waitUntil(() -> main.activeRoute != null && customer.equals(main.activeRoute.target.getLabel())
                && main.selectedRoute() != null && !main.rerouting);
        assertEquals(id, main.activeRoute.orderId);
        JsonArray asked = null;
        // The last request with "locations" belongs to this route; its final location is the
        // destination, checked to within 1e-4 degrees of latitude.
        for (ValhallaStub.Request request : ValhallaStub.requests()) {
            if (request.body().has("locations")) {
                asked = request.body().getAsJsonArray("locations");
            }
        }
        assertEquals(51.3426, asked.get(asked.size() - 1).getAsJsonObject().get("lat").getAsDouble(), 1e-4);
        // Exactly one route is drawn in the "lkw-route-src" source.
        assertEquals(1, MapClicksTest.features(main, "lkw-route-src").size());
        MainScreenTest.find(main.getWindow().getDecorView(), "▶ Start").performClick();
        fix(main, main.selectedRoute().points.get(0), 50, System.currentTimeMillis() + 2000);
        assertTrue(main.getStepInfo().getText().toString().contains(main.state.nextStep.instruction));
    }

    @Test
    public void aNewCustomerWithOnlyItsCityIsDrivenToFromTheCustomerBook() throws Exception {
        fix(main, RoutingTest.KASSEL, 0, System.currentTimeMillis());
        String id = CustomerBookTest.newCustomer(main, "Obsthof Lengemann", "Witzenhausen");
        MainScreenTest.find(main.getWindow().getDecorView(), "⭐ Kunden").performClick();
        ShadowLooper.idleMainLooper();
        // Picks the first entry of the customer list dialog, the customer created above.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        guidedTo(main, "Obsthof Lengemann", id);
    }

    @Test
    public void aFixOffTheRouteBringsANewRouteFromThere() throws Exception {
        long now = System.currentTimeMillis();
        fix(main, RoutingTest.KASSEL, 0, now);
        searchAndRoute(main, "Göttingen");
        main.mainButtons.get(7).performClick();
        PodActivityTest.waitUntil(() -> !main.rerouting);
        // The request count before the detour; the first request after this index is the reroute.
        int asked = ValhallaStub.requests().size();

        // about 1 km south of the start, away from the A 7
        GeoPoint off = new GeoPoint(RoutingTest.KASSEL.lat - 0.009, RoutingTest.KASSEL.lon);
        fix(main, off, 30, now + 1000);
        // 0.009 degrees of latitude is about 1 km, far over the 100 checked here.
        assertTrue(main.state.offRoute > 100);
        PodActivityTest.waitUntil(() -> ValhallaStub.requests().size() > asked && !main.rerouting);
        // The reroute starts from the off-route fix, to within 1e-6 degrees.
        assertEquals(off.lat, ValhallaStub.requests().get(asked).body().getAsJsonArray("locations").get(0)
                .getAsJsonObject().get("lat").getAsDouble(), 1e-6);
        assertTrue(main.navigating);
        // After the reroute a single route remains, with no alternatives.
        assertEquals(1, main.routes.size());
    }

    @Test
    public void theStreetLineNamesTheStreetOfThePosition() throws Exception {
        fix(main, new GeoPoint(51.3132, 9.4802), 0, System.currentTimeMillis());
        // The looper clock is moved 12 seconds forward, so delayed work for the street line can
        // run.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        PodActivityTest.waitUntil(() -> main.getStreetName().getText().length() > 0);
        assertTrue(main.getStreetName().getText().toString().contains("Holländische Straße"));
    }

    @Test
    public void drivingTimeWarnsBeforeTheBreakAndAFortyFiveMinuteStopResetsIt() {
        // Starts far enough back that 260 minutes of driving, a 45-minute stop and about 5 more
        // minutes end near now: (260 + 45 + 5) minutes before the present time.
        long start = System.currentTimeMillis() - (4 * 60 + 20 + 45 + 5) * 60_000L;
        long t = start;
        // One fix every 2 minutes at 80 km/h on the same spot, up to and including the 260-minute
        // mark.
        for (; t <= start + (4 * 60 + 20) * 60_000L; t += 120_000L) {
            fix(main, RoutingTest.KASSEL, 80, t);
        }
        // 10 minutes of driving are left: the 15-minute warning
        assertEquals("Noch 15 Minuten Lenkzeit. Zeit für einen Parkplatz.", spoken());
        // The fix at speed 0 begins the stop; driving resumes 45 minutes later with a fix each
        // minute until now.
        fix(main, RoutingTest.KASSEL, 0, t);
        for (t += 45 * 60_000L; t < System.currentTimeMillis(); t += 60_000L) {
            fix(main, RoutingTest.KASSEL, 80, t);
        }
        // Less than 10 minutes are counted in the current block, so the 45-minute stop started the
        // driving time over.
        assertTrue(DriveTimeManager.currentState(main).block < 10 * 60_000L);
    }
}
