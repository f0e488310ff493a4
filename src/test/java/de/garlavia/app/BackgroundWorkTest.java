/*
 * Tests the background loaders against stub servers. Roadworks are loaded for a grid cell and
 * matched onto a route, and schools are loaded per cell through a file cache and an in-memory
 * cache. The tests also cover postcode search through the Photon geocoder, and the update download
 * with its hand-off to the installer. setUp starts the server, sets German, and clears both memory
 * caches and the roadworks and schools files, so each test begins without cached data. run()
 * drives a suspend function to completion with runBlocking.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.garlavia.stubs.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AddressHit;
import unnamed.BackgroundWork;
import unnamed.CellLoadCoroutine;
import unnamed.UpdateDownloadTask;
import unnamed.UpdateInfo;
import unnamed.GeoPoint;
import unnamed.GridCell;
import unnamed.LanguageManager;
import unnamed.OsmElement;
import unnamed.OverpassClient;
import unnamed.OverpassKt;
import unnamed.PhotonGeocoder;
import unnamed.RoadworksLoadKt;
import unnamed.Route;
import unnamed.RoutePath;
import unnamed.SchoolPlace;
import unnamed.TrafficEvent;

/** OSM roadworks along a route (BackgroundWork) and the per-cell school loader, from the Overpass stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

    /**
     * The cell that roadworks and schools are requested for; SEA is a second cell whose school
     * list is expected to come back empty.
     */
    private static final GridCell KASSEL = new GridCell(189, 1026);
    private static final GridCell SEA = new GridCell(100, 1100);

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        PodActivityTest.forgetFileProviderRoots();
        server = StubServer.start();
        LanguageManager.languageCode = "de";
        context = RuntimeEnvironment.getApplication();
        OverpassKt.getCache().clear();
        OverpassClient.INSTANCE.getCache().clear();
        for (String name : new String[] {"roadworks", "schools"}) {
            // listFiles returns null when the directory does not exist yet, and the check skips
            // that case.
            File[] files = new File(context.getFilesDir(), name).listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T run(Function2<CoroutineScope, Continuation, Object> block) throws Exception {
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2) block);
    }

    /** North through Kassel on the A 7 roadworks' line, then west past the hazard node; a point every 0.001°. */
    private static Route kasselRoute() {
        // Five corners give four straight segments; the first runs 0.0105° north.
        double[][] corners = {{51.3000, 9.4700}, {51.3105, 9.4720}, {51.3300, 9.4790}, {51.3400, 9.4700},
                {51.3400, 9.4500}};
        List<GeoPoint> points = new ArrayList<>();
        for (int k = 0; k + 1 < corners.length; k++) {
            double[] a = corners[k];
            double[] b = corners[k + 1];
            // Each segment gets as many steps as its larger span (latitude or longitude) divided
            // by 0.001, rounded up. The first segment spans 0.0105° of latitude, so n = ceil(10.5)
            // = 11, with points at i/11 of the way.
            int n = (int) Math.ceil(Math.max(Math.abs(b[0] - a[0]), Math.abs(b[1] - a[1])) / 0.001);
            // Each segment stops short of its end corner, which the next segment begins with, so
            // no point is doubled.
            for (int i = 0; i < n; i++) {
                points.add(new GeoPoint(a[0] + (b[0] - a[0]) * i / n, a[1] + (b[1] - a[1]) * i / n));
            }
        }
        // The last corner is added here once, since no segment adds its own end.
        points.add(new GeoPoint(51.3400, 9.4500));
        // Only the points matter here; the other route fields are zero or empty.
        return new Route(points, List.of(), 0, 0, 0, List.of(), "", 0, 0);
    }

    private List<List<TrafficEvent>> roadWorks(Route route) throws Exception {
        List<OsmElement> sites = run((scope, c) -> RoadworksLoadKt.loadRoadworks(context, List.of(KASSEL), c));
        // The three sites in the cell are checked first, so the filtering below starts from a
        // known input.
        assertEquals(3, sites.size());
        // One RoutePath goes in, so one list of events comes back.
        return run((scope, c) -> BackgroundWork.INSTANCE.findRoadWorks(List.of(new RoutePath(route)), sites, c));
    }

    @Test
    public void roadworksOnTheRouteAreFoundInRouteOrder() throws Exception {
        List<List<TrafficEvent>> perRoute = roadWorks(kasselRoute());
        assertEquals(1, perRoute.size());
        // Leipziger Straße lies 1.5 km east of the route and is left out
        List<TrafficEvent> events = perRoute.get(0);
        assertEquals(2, events.size());
        // the A 7 way from its first point on the route (11) to its last (31)
        assertEquals(new TrafficEvent(11, 31, 0, 1, "ROAD_WORK", null, "Baustelle – A 7", "OpenStreetMap",
                false, null, false, false), events.get(0));
        // the hazard node at point 52 (points about 70 m apart): from 50 m before to 150 m after it, without a label
        assertEquals(new TrafficEvent(51, 54, 0, 1, "ROAD_WORK", null, "Baustelle", "OpenStreetMap",
                false, null, false, false), events.get(1));
    }

    @Test
    public void roadworksOnlyCrossingTheRouteAreNotOnIt() throws Exception {
        // west to east through Kassel, across the A 7 roadworks where they run north
        List<GeoPoint> points = new ArrayList<>();
        for (int i = 0; i <= 30; i++) {
            // 31 points 0.001° apart along latitude 51.32 cross the works instead of following
            // them.
            points.add(new GeoPoint(51.3200, 9.4600 + 0.001 * i));
        }
        // The result is one route with no events: a crossing alone does not count as roadworks on
        // the route.
        assertEquals(List.of(List.of()), roadWorks(new Route(points, List.of(), 0, 0, 0, List.of(), "", 0, 0)));
    }

    @Test
    public void roadworksAlreadyReportedOnTheRouteAreNotRepeated() throws Exception {
        Route base = kasselRoute();
        // A live report runs from index 15 to 20, inside the A 7 works' span of 11 to 31.
        TrafficEvent live = new TrafficEvent(15, 20, 300, 2, "ROAD_WORK", 60, "A 7", "Autobahn", false, null, false,
                false);
        // Route.copy puts the live event onto the base route.
        Route route = Route.copy(base, List.of(live), 0, 0, 0, null, null, null, 16 | 32 | 64 | 512 | 1024 | 2048);
        List<TrafficEvent> events = roadWorks(route).get(0);
        // the A 7 roadworks overlap the reported ones; the hazard node 3 km on is kept
        assertEquals(1, events.size());
        // The one remaining event is the hazard node, starting at point 51.
        assertEquals(51, events.get(0).startIndex);
    }

    @Test
    public void schoolsAreLoadedPerCellAndFromStaleFilesWhenNoMirrorAnswers() throws Exception {
        List<SchoolPlace> places = run((scope, c) ->
                new CellLoadCoroutine(context, List.of(KASSEL, KASSEL, SEA), null, 2).invoke(scope, c));
        assertEquals(2, places.size());
        assertEquals(places, OverpassClient.INSTANCE.getCache().get(KASSEL.key()));
        assertTrue(OverpassClient.INSTANCE.getCache().get(SEA.key()).isEmpty());
        // The places are also written to files/schools/<cell key>.json, and parsing that file
        // gives the same list.
        File file = new File(new File(context.getFilesDir(), "schools"), KASSEL.key() + ".json");
        assertEquals(places, OverpassClient.INSTANCE.parseCachedPlaces(new String(java.nio.file.Files.readAllBytes(file.toPath()))));

        // no mirror: the stale file stands in and is not kept in memory
        file.setLastModified(System.currentTimeMillis() - 30L * 86_400_000L);
        OverpassClient.INSTANCE.getCache().clear();
        // With the server stopped, no mirror answers and the loader has to fall back to the file.
        server.stop();
        List<SchoolPlace> stale = run((scope, c) ->
                new CellLoadCoroutine(context, List.of(KASSEL), null, 2).invoke(scope, c));
        assertEquals(places, stale);
        // The cache stays empty, so the stale data is used once but not kept.
        assertTrue(OverpassClient.INSTANCE.getCache().isEmpty());
    }

    @Test
    public void placesOfAPostcodeAreFoundOncePerCityInTheCountry() throws Exception {
        PhotonGeocoder photon = new PhotonGeocoder();
        // the two Berlin Hauptbahnhof places under 10557 give one hit
        List<AddressHit> berlin = run((scope, c) -> BackgroundWork.INSTANCE.searchAddress("DE", "10557", photon, c));
        assertEquals(List.of(new AddressHit("", "10557", "Berlin", "DE")), berlin);
        // a country code in lower case, searched with its country's name
        List<AddressHit> wien = run((scope, c) -> BackgroundWork.INSTANCE.searchAddress("at", "1010", photon, c));
        assertEquals(List.of(new AddressHit("", "1010", "Wien", "AT")), wien);
        // only the exact postcode counts: 10117 starts with 101 but is no hit
        List<AddressHit> none = run((scope, c) -> BackgroundWork.INSTANCE.searchAddress("DE", "101", photon, c));
        assertTrue(none.isEmpty());
    }

    @Test
    public void anUpdateIsDownloadedWithItsProgressAndRefusedWhenShortOrMissing() throws Exception {
        // the update server: a full APK and one cut short
        for (int size : new int[] {150_000, 50_000}) {
            // Each path is the update host followed by the file name, matching the download URLs
            // below; each handler sends exactly the declared number of zero bytes.
            server.handle("/updates.garlavia.example/" + size + ".apk", exchange -> {
                exchange.sendResponseHeaders(200, size);
                exchange.getResponseBody().write(new byte[size]);
                exchange.close();
            });
        }
        List<Integer> percents = new ArrayList<>();
        File apk = run((scope, c) -> BackgroundWork.INSTANCE.downloadUpdate(context,
                new UpdateInfo(2, "2.0", "https://updates.garlavia.example/150000.apk", ""), percents::add, c));
        // The download lands in the updates folder of the cache directory, under a fixed name.
        assertEquals(new File(new File(context.getCacheDir(), "updates"), "GarlaVia-update.apk"), apk);
        assertEquals(150_000, apk.length());
        // The last progress report must be 100.
        assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));
        // The 50,000-byte file is refused as incomplete and the unregistered none.apk as HTTP 404;
        // both must surface as IllegalStateException with that message.
        for (String[] refused : new String[][] {{"50000.apk", "Datei unvollständig"}, {"none.apk", "HTTP 404"}}) {
            try {
                run((scope, c) -> BackgroundWork.INSTANCE.downloadUpdate(context,
                        new UpdateInfo(2, "2.0", "https://updates.garlavia.example/" + refused[0], ""), p -> { }, c));
                fail(refused[0]);
            } catch (IllegalStateException e) {
                assertEquals(refused[1], e.getMessage());
            }
        }
    }

    @Test
    public void aDownloadedUpdateGoesToTheInstaller() throws Exception {
        server.handle("/updates.garlavia.example/2.apk", exchange -> {
            exchange.sendResponseHeaders(200, 150_000);
            exchange.getResponseBody().write(new byte[150_000]);
            exchange.close();
        });
        // the dialog's bar and label, on screen
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout views = new LinearLayout(screen);
        ProgressBar bar = new ProgressBar(screen, null, android.R.attr.progressBarStyleHorizontal);
        TextView label = new TextView(screen);
        views.addView(bar);
        views.addView(label);
        // The bar and label are attached to a visible layout before the task updates them.
        screen.setContentView(views);
        UpdateDownloadTask task = new UpdateDownloadTask(screen,
                new UpdateInfo(2, "2.0", "https://updates.garlavia.example/2.apk", ""), new Dialog(screen), bar, label, null);
        // The task runs to the end, then the main looper is idled so that anything queued on the
        // main thread is applied before the checks.
        run((scope, c) -> task.invoke(scope, c));
        ShadowLooper.idleMainLooper();
        assertEquals(100, bar.getProgress());
        assertEquals("2.0 – 100 %", label.getText().toString());
        Intent install = Shadows.shadowOf(screen).getNextStartedActivity();
        // Installation is handed off as an ACTION_VIEW intent with the APK MIME type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
