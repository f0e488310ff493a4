/*
 * Covers hazard reports and place lookups against a local report server stub. setUp points the
 * "cameras" preferences at the stub's report endpoint and token, marks setup as done, sets German,
 * and resets DriveTimeManager's static prefs. The tests report a jam from the map's report menu
 * after a simulated GPS fix, load a plant site's places from a prepared cache file, fetch saved
 * places near a point through a suspend function, and send an accident report. The outcomes are
 * read from the stub's received reports, the local store and the latest toast.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.shadows.ShadowDialog;
import android.widget.ListView;

import de.garlavia.stubs.ReportServerStub;
import de.garlavia.stubs.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.CameraService;
import unnamed.DriveTimeManager;
import unnamed.GeoPoint;
import unnamed.LanguageManager;
import unnamed.LocationProvider;
import unnamed.Place;
import unnamed.ReportDialogAction;
import unnamed.ServiceCallCoroutineKt;

/** Hazard reports from the map's report menu, the plant screen's places and the saved places near a point. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * A fresh stub per test, stopped in tearDown.
     */
    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Set to German so the toast texts and labels compared below match.
        LanguageManager.languageCode = "de";
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are in place before any activity reads
        // them.
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        app.getSharedPreferences("cameras", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", server.baseUrl() + ReportServerStub.PATH + "/meldungen.php")
                .putString("serverToken", ReportServerStub.TOKEN).commit();
        // DriveTimeManager.prefs is static state, so it is cleared for each test.
        DriveTimeManager.prefs = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aJamReportedFromTheMenuReachesTheReportServerWithTheRoadAndHeading() throws Exception {
        // Location permission is granted before the map opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        MainActivity main = MapClicksTest.openMap();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.3132);
        fix.setLongitude(9.4802);
        fix.setBearing(95f);
        fix.setTime(System.currentTimeMillis());
        // Delivers the fix to the location listeners; its bearing of 95 later appears as the
        // report's heading.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Advances the main looper's clock by 12 seconds, so delayed work triggered by the fix
        // runs.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        // The street name arrives asynchronously; waiting for it ensures the report carries a
        // road.
        PodActivityTest.waitUntil(() -> main.getStreetName().getText().length() > 0);

        // mainButtons index 9 opens the report menu, and list item 1 there sends a report whose
        // type is "stau".
        main.mainButtons.get(9).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        PodActivityTest.waitUntil(() -> !ReportServerStub.current().reports().isEmpty());
        List<JSONObject> reports = ReportServerStub.current().reports();
        assertEquals(1, reports.size());
        assertEquals("stau", reports.get(0).optString("type"));
        assertEquals(51.3132, reports.get(0).optDouble("lat"), 1e-6);
        // The actual road is passed as the failure message, so a mismatch shows what was sent.
        assertTrue(reports.get(0).optString("road"), reports.get(0).optString("road").contains("Holländische Straße"));
        assertEquals(95, reports.get(0).optInt("bearing"));
    }

    @Test
    public void thePlantsPlacesAreLoadedWithTheSite() throws Exception {
        GeoPoint center = new GeoPoint(51.362, 6.735);
        // The cache file's name is built from the centre's latitude and longitude and the 2500 m
        // radius, the same values passed to startSearch below.
        File cached = new File(app.getFilesDir(), "werke/51.362_6.735_2500.json");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), ("{\"elements\":[{\"type\":\"node\",\"id\":1,\"lat\":51.3625,\"lon\":6.7361,"
                + "\"tags\":{\"barrier\":\"gate\",\"name\":\"Tor 3 Grobblech\"}}]}").getBytes(StandardCharsets.UTF_8));
        WerksActivity activity = Robolectric.buildActivity(WerksActivity.class).setup().get();

        activity.startSearch("Hüttenheim · Duisburg", center, 2500, "", false);
        // 100 ms of main-looper time lets the search post its results.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        ListView list = activity.resultList;
        assertEquals(1, list.getAdapter().getCount());
        // The gate node's name becomes the list entry.
        assertEquals("Tor 3 Grobblech", list.getAdapter().getItem(0));
    }

    @Test
    public void savedPlacesNearAPointComeFromTheReportServer() throws Exception {
        CameraService cameras = new CameraService(app);
        // The first entry is about 0.2 km from the point used below and the second about 30 km
        // away, so only the first lies within 5.0 km of it.
        assertTrue(cameras.saveEntry("Rampe 4", "LOAD", "Hüttenheim", new GeoPoint(51.3628, 6.7370), "", false));
        assertTrue(cameras.saveEntry("Tor 1", "GATE", "Bochum", new GeoPoint(51.476, 7.168), "", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocationProvider here = () -> new GeoPoint(51.362, 6.735);

        @SuppressWarnings("unchecked")
        List<Place> places = (List<Place>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, done) -> ServiceCallCoroutineKt.serviceCallCamera(main, here, 5.0, done));

        assertEquals(1, places.size());
        assertEquals("Rampe 4", places.get(0).getName());
    }

    @Test
    public void anAccidentReportIsStoredSentAndAnswered() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.sendReport(new GeoPoint(52.52, 13.40), "unfall", null);
        // Polls up to 50 times, 100 ms apart (about 5 s), idling the looper until a toast appears;
        // the toast marks the server's answer.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        List<JSONObject> reports = ReportServerStub.current().reports();
        assertEquals(1, reports.size());
        assertEquals("unfall", reports.get(0).optString("type"));
        // Besides being sent, the report is kept in the local store.
        assertEquals(1, new CameraService(app).loadLocalReports().size());
        assertEquals("Danke! Unfall an alle Fahrer gemeldet", ShadowToast.getTextOfLatestToast());
    }
}
