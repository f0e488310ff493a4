/*
 * Tests truck restrictions along a route against an Overpass stub served by StubServer.
 * collectCells turns a route into grid cells; loadRestrictions fills each cell from the in-memory
 * tile cache, from files under files/restrictions, or from the stub. The stale-file fallback is
 * used when no server answers. MatchSuspendLambda places restrictions or schools along route paths
 * in route order, and severityFor, labelFor and createMarker rate and draw them for a vehicle
 * profile. setUp clears the tile cache and deletes the cell files, so every test first loads from
 * the server; suspend calls run through runBlocking.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import de.garlavia.stubs.OverpassStub;
import de.garlavia.stubs.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import kotlin.Pair;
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
import org.robolectric.annotation.GraphicsMode;

import unnamed.AlertLevel;
import unnamed.FeatureMatch;
import unnamed.GeoPoint;
import unnamed.GridCell;
import unnamed.LanguageManager;
import unnamed.MatchSuspendLambda;
import unnamed.OverpassRestrictions;
import unnamed.RestrictionType;
import unnamed.RestrictionsLoadKt;
import unnamed.RoadRestriction;
import unnamed.Route;
import unnamed.RoutePath;
import unnamed.RoutingClient;
import unnamed.SchoolEvent;
import unnamed.SchoolPlace;
import unnamed.VehicleProfile;

/** Truck restrictions from OSM (the Overpass stand-in) along a route, matched and rated for the vehicle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestrictionsTest {

    static final GeoPoint HANN_MUENDEN = new GeoPoint(51.4164, 9.6540);
    static final GeoPoint WITZENHAUSEN = new GeoPoint(51.3426, 9.8573);
    static final GeoPoint GOETTINGEN = new GeoPoint(51.5413, 9.9158);
    /**
     * The cell where the stub holds three restrictions.
     */
    static final GridCell KASSEL = new GridCell(189, 1026);
    /**
     * A cell for which the stub has no restrictions, so loading it yields an empty list.
     */
    static final GridCell SEA = new GridCell(100, 1100);

    /**
     * 4.0 m high, 40 t, carrying hazmat: the profile that the restrictions in these tests block or
     * come close to.
     */
    static final VehicleProfile TRUCK = new VehicleProfile("1", "Gefahrgut-Sattelzug", 16.5, 2.55, 4.0, 40.0, 11.5,
            true, false, false, "lkw");
    /**
     * A small car, which passes every restriction in these tests.
     */
    static final VehicleProfile CAR = new VehicleProfile("3", "Auto", 4.5, 1.8, 1.5, 1.6, 0.9, false, false, false,
            "auto");

    private StubServer server;
    private Context context;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        LanguageManager.languageCode = "de";
        context = RuntimeEnvironment.getApplication();
        // The tile cache belongs to a singleton and outlives single tests, so it is cleared here.
        OverpassRestrictions.INSTANCE.getTileCache().clear();
        dir = new File(context.getFilesDir(), "restrictions");
        // listFiles returns null while the directory does not exist yet, which is the case before
        // the first load.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T run(Function2 block) throws Exception {
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    private List<RoadRestriction> load(List<GridCell> cells) throws Exception {
        // The cast lets a Java lambda serve as the suspend block; c is its continuation, handed on
        // to loadRestrictions.
        return run((Function2<CoroutineScope, Continuation, Object>) (scope, c) ->
                RestrictionsLoadKt.loadRestrictions(OverpassRestrictions.INSTANCE, context, cells, c));
    }

    private static List<List<Object>> match(List<RoutePath> paths, List<?> candidates, int variant) throws Exception {
        // variant 0 matches restrictions and yields FeatureMatch entries; variant 1 matches
        // schools and yields SchoolEvent entries. The result holds one list per path, in path
        // order.
        return run(new MatchSuspendLambda(paths, candidates, null, variant));
    }

    /**
     * The ids are sorted and duplicates collapse, so sets can be compared regardless of load
     * order.
     */
    private static TreeSet<String> ids(List<RoadRestriction> list) {
        TreeSet<String> out = new TreeSet<>();
        for (RoadRestriction r : list) {
            out.add(r.id);
        }
        return out;
    }

    /** Lets the mirrors that were still asking finish, then gives the number of requests so far. */
    private static int settledRequests() throws InterruptedException {
        // Starting at -1 forces at least one read. The loop then stops once the count stays
        // unchanged for 250 ms, or after 20 reads (about 5 s).
        int count = -1;
        for (int i = 0; i < 20 && count != OverpassStub.requests().size(); i++) {
            count = OverpassStub.requests().size();
            Thread.sleep(250);
        }
        return count;
    }

    /**
     * Builds n+1 points from `from`, each step adding dLat and dLon; n = 0 gives a path of a
     * single point. The route's other fields are zero or empty.
     */
    private static RoutePath straight(GeoPoint from, double dLat, double dLon, int n) {
        List<GeoPoint> points = new ArrayList<>();
        for (int i = 0; i <= n; i++) {
            points.add(new GeoPoint(from.lat + dLat * i, from.lon + dLon * i));
        }
        return new RoutePath(new Route(points, List.of(), 0, 0, 0, List.of(), "", 0, 0));
    }

    private static RoadRestriction way(String id, boolean oneway, GeoPoint... points) {
        // location is points[length/2]; for two points that is the second one. Every test way is a
        // HEIGHT restriction of 3.5 m.
        return new RoadRestriction(id, points[points.length / 2], List.of(points), RestrictionType.HEIGHT, 3.5, "", "",
                oneway, "");
    }

    // ---------------------------------------------------------------- along the route

    @Test
    public void restrictionsAlongTheRouteAreRatedForTheTruckInRouteOrder() throws Exception {
        // the car's way from Hann. Münden through Witzenhausen to Göttingen: B 80 and B 27
        Route route = new RoutingClient().fetchRoutes(HANN_MUENDEN, GOETTINGEN, CAR, 0, "", WITZENHAUSEN, "through",
                null, List.of(), false, false).get(0);
        RoutePath path = new RoutePath(route);
        // A lookahead of 0 starts at the route's beginning; the second value is how far along the
        // route the cells reach.
        Pair<List<GridCell>, Double> cells = OverpassRestrictions.INSTANCE.collectCells(path, 0);
        // This route is short enough that its cells cover it to its end.
        assertEquals(path.totalLength, cells.getSecond(), 0);
        List<RoadRestriction> loaded = load(cells.getFirst());

        List<String> rated = new ArrayList<>();
        double last = -1;
        for (Object o : match(List.of(path), loaded, 0).get(0)) {
            FeatureMatch m = (FeatureMatch) o;
            // The match distances must rise strictly, so the restrictions come out in route order.
            assertTrue(m.distance > last);
            last = m.distance;
            rated.add(m.feature.id + " " + OverpassRestrictions.INSTANCE.labelFor(m.feature) + " "
                    + OverpassRestrictions.INSTANCE.severityFor(m.feature, TRUCK) + "/"
                    + OverpassRestrictions.INSTANCE.severityFor(m.feature, CAR));
        }
        // the 4 m truck of 40 t with hazmat passes none of them; the car passes them all
        assertEquals(List.of("w200011-HEIGHT 3,5 m VIOLATION/INFO", "w200012-WEIGHT 7,5 t VIOLATION/INFO",
                "w200013-HAZMAT Gefahrgut VIOLATION/INFO"), rated);
    }

    // ---------------------------------------------------------------- cache per cell

    @Test
    public void restrictionsAreCachedPerCellInMemoryAndInFiles() throws Exception {
        TreeSet<String> kassel = new TreeSet<>(List.of("w200001-WEIGHT", "w200002-HGV_DESTINATION", "n200003-HEIGHT"));
        // Both cells are loaded in one call; SEA yields no restrictions but is still cached as an
        // empty list.
        assertEquals(kassel, ids(load(List.of(KASSEL, SEA))));
        // The number of server requests after the first load, used as the baseline for the checks
        // that follow.
        int asked = settledRequests();
        Map<GridCell, List<RoadRestriction>> cache = OverpassRestrictions.INSTANCE.getTileCache();
        assertEquals(kassel, ids(cache.get(KASSEL)));
        assertTrue(cache.get(SEA).isEmpty());
        // Each cell is saved to a file named after its key, holding the same restrictions that are
        // in memory.
        File kasselFile = new File(dir, KASSEL.key() + ".json");
        assertEquals(cache.get(KASSEL), OverpassRestrictions.INSTANCE.decodeRestrictions(
                kotlin.io.FilesKt.readText(kasselFile, kotlin.text.Charsets.UTF_8)));

        // from memory, then from the fresh files: no new request
        assertEquals(kassel, ids(load(List.of(KASSEL))));
        cache.clear();
        // With memory cleared, the fresh file serves the cell and is loaded back into memory.
        assertEquals(kassel, ids(load(List.of(KASSEL))));
        assertEquals(asked, settledRequests());
        assertEquals(kassel, ids(cache.get(KASSEL)));

        // a file older than 7 days is asked for again
        cache.clear();
        // Eight days back puts the file past the 7-day limit, so the next load asks the server
        // again.
        kasselFile.setLastModified(System.currentTimeMillis() - 8L * 86_400_000L);
        assertEquals(kassel, ids(load(List.of(KASSEL))));
        assertTrue(settledRequests() > asked);
    }

    @Test
    public void whenNoMirrorAnswersStaleFilesStandInAndAreNotKept() throws Exception {
        load(List.of(KASSEL));
        // The file is made 30 days old, and with the server stopped no mirror can answer.
        new File(dir, KASSEL.key() + ".json").setLastModified(System.currentTimeMillis() - 30L * 86_400_000L);
        OverpassRestrictions.INSTANCE.getTileCache().clear();
        server.stop();
        // a cell without a file gives nothing
        assertEquals(3, load(List.of(KASSEL, SEA)).size());
        // Stale data is used for this load only; it is not put back into memory, so the next load
        // tries the servers again.
        assertTrue(OverpassRestrictions.INSTANCE.getTileCache().isEmpty());
    }

    // ---------------------------------------------------------------- matching rules

    @Test
    public void waysMatchWhenRunningAlongTheRouteAndNodesWhenBesideIt() throws Exception {
        // eastwards along 51.40 N, a point every 100 m
        GeoPoint start = new GeoPoint(51.40, 9.70);
        // At 51.40 N, 0.00144° of longitude is about 100 m (0.00144 × 111 320 × cos 51.4° ≈ 100),
        // so the 20 steps cover about 2 km.
        RoutePath path = straight(start, 0, 0.00144, 20);
        // a, b and c lie about 5.6 m north of the route, at about 347 m, 486 m and 694 m along it.
        GeoPoint a = new GeoPoint(51.40005, 9.7050);
        GeoPoint b = new GeoPoint(51.40005, 9.7070);
        GeoPoint c = new GeoPoint(51.40005, 9.7100);
        // against-one-way runs from c back to b, against the route's direction, and is dropped;
        // the two-way one matches at about 490 m, where b lies. The second way with id "along" is
        // dropped because that id already matched. "beside" lies about 33 m off the route. "node"
        // is about 11 m off at about 1389 m; "far-node" is about 56 m off and is dropped.
        List<RoadRestriction> candidates = List.of(
                way("against-two-way", false, c, b),
                way("against-one-way", true, c, b),
                way("along", true, a, b),
                way("along", true, b, c),
                // crossing the route: no sample runs along it
                way("across", false, new GeoPoint(51.3990, 9.715), new GeoPoint(51.4010, 9.715)),
                // more than 20 m beside it
                way("beside", false, new GeoPoint(51.4003, 9.705), new GeoPoint(51.4003, 9.710)),
                new RoadRestriction("node", new GeoPoint(51.40010, 9.7200), null, RestrictionType.HEIGHT, 3.8, "", "",
                        false, ""),
                new RoadRestriction("far-node", new GeoPoint(51.40050, 9.7200), null, RestrictionType.HEIGHT, 3.8, "",
                        "", false, ""));
        // The second path has one point, so its result list must be empty while still holding its
        // place.
        List<List<Object>> matched = match(List.of(path, straight(start, 0, 0, 0)), candidates, 0);
        List<String> found = new ArrayList<>();
        for (Object o : matched.get(0)) {
            FeatureMatch m = (FeatureMatch) o;
            found.add(m.feature.id + " " + Math.round(m.distance / 10) * 10);
        }
        // the first "along" only; sorted by distance along the route
        assertEquals(List.of("along 350", "against-two-way 490", "node 1390"), found);
        // a path of one point matches nothing, in its place in the result
        assertEquals(List.of(), matched.get(1));
    }

    @Test
    public void schoolsMatchWithinFortyMetresByTheirPosition() throws Exception {
        GeoPoint start = new GeoPoint(51.40, 9.70);
        RoutePath path = straight(start, 0, 0.00144, 20);
        // near lies about 33 m off the route at about 694 m, within the 40 m limit; far lies about
        // 67 m off and is dropped. outline's position is about 89 m off, but its outline reaches
        // about 22 m from the road at about 208 m.
        List<SchoolPlace> schools = List.of(
                new SchoolPlace("near", false, new GeoPoint(51.40030, 9.7100), null, "Grundschule"),
                new SchoolPlace("far", true, new GeoPoint(51.40060, 9.7050), null, "Kita"),
                // its outline reaches to the road
                new SchoolPlace("outline", true, new GeoPoint(51.40080, 9.7030),
                        List.of(new GeoPoint(51.40080, 9.7030), new GeoPoint(51.40020, 9.7030)), "Kita"));
        List<String> found = new ArrayList<>();
        for (Object o : match(List.of(path), schools, 1).get(0)) {
            SchoolEvent e = (SchoolEvent) o;
            found.add(e.school.id + " " + Math.round(e.distance / 10) * 10);
        }
        assertEquals(List.of("outline 210", "near 690"), found);
    }

    // ---------------------------------------------------------------- reading and rating

    @Test
    public void tagsAreReadByTheseRules() {
        // Two ways with tags and one node; the third element has no geometry and is skipped.
        String json = "{\"elements\":["
                + "{\"type\":\"way\",\"id\":1,\"tags\":{\"highway\":\"motorway\",\"ref\":\"A 7\","
                + "\"maxheight\":\"13'6\\\"\",\"maxheight:physical\":\"45\",\"maxweight\":\"16 st\",\"hgv\":\"destination\","
                + "\"goods\":\"no\",\"hazmat\":\"no\",\"hazmat:water\":\"no\",\"maxweight:conditional\":\"7.5 @ (22:00-06:00)\"},"
                + "\"geometry\":[{\"lat\":51.0,\"lon\":9.0},{\"lat\":51.1,\"lon\":9.1},{\"lat\":51.2,\"lon\":9.2}]},"
                + "{\"type\":\"node\",\"id\":2,\"lat\":51.3,\"lon\":9.3,\"tags\":{\"barrier\":\"height_restrictor\","
                + "\"maxheight\":\"none\",\"goods\":\"no\"}},"
                + "{\"type\":\"way\",\"id\":3,\"tags\":{\"maxweight\":\"7.5\"}}]}";
        List<String> out = new ArrayList<>();
        for (RoadRestriction r : OverpassRestrictions.INSTANCE.parseElements(json)) {
            out.add(r.id + " " + r.value + " " + r.text + " " + r.cond);
        }
        assertEquals(List.of(
                // 13'6" = 4.1148 m; 45 m is no sane height
                "w1-HEIGHT 4.1148 maxheight=13'6\" ",
                "w1-WEIGHT 14.51496 maxweight=16 st ",
                "w1-HGV_DESTINATION null hgv=destination ",
                "w1-HAZMAT null hazmat=no ",
                "w1-CONDW 7.5 maxweight:conditional 7.5 @ (22:00-06:00)",
                // no usable height; goods=no counts without an hgv tag
                "n2-HEIGHT null barrier=height_restrictor ",
                "n2-NO_HGV null goods=no "), out); // the way without geometry is skipped
        // a motorway is one way, named by its ref, placed at its middle point
        RoadRestriction first = OverpassRestrictions.INSTANCE.parseElements(json).get(0);
        assertTrue(first.oneway);
        assertEquals("A 7", first.name);
        // The location is the middle of the three geometry points.
        assertEquals(new GeoPoint(51.1, 9.1), first.location);

        // Units are converted to metres and tonnes: 3.5 cm gives 0.035 m, 7500 kg gives 7.5 t.
        // From a list such as "3.5 m; 4 m" only the first value is taken, and text that is not a
        // number gives null.
        assertEquals(0.035, OverpassRestrictions.INSTANCE.parseLength("3,5 cm"), 1e-9);
        assertEquals(3.5, OverpassRestrictions.INSTANCE.parseLength("3.5 m; 4 m"), 1e-9);
        assertEquals(7.5, OverpassRestrictions.INSTANCE.parseWeight("7500 kg"), 1e-9);
        assertNull(OverpassRestrictions.INSTANCE.parseWeight("unsigned"));
    }

    @Test
    public void severityFollowsTheVehicleWithItsMargins() {
        OverpassRestrictions o = OverpassRestrictions.INSTANCE;
        GeoPoint p = new GeoPoint(51, 9);
        List<String> out = new ArrayList<>();
        // Against the truck's 4.0 m and 40 t: height limits of 4.0 and 4.05 m are CLOSE, 4.2 m is
        // INFO; weight limits of 40.4 t are CLOSE and 40.6 t INFO. A height with no value is INFO,
        // NO_HGV is a VIOLATION, HGV_DESTINATION is CLOSE, and a conditional limit is INFO.
        for (Object[] c : new Object[][]{
                {RestrictionType.HEIGHT, 4.0}, {RestrictionType.HEIGHT, 4.05}, {RestrictionType.HEIGHT, 4.2},
                {RestrictionType.WEIGHT, 40.4}, {RestrictionType.WEIGHT, 40.6}, {RestrictionType.HEIGHT, null},
                {RestrictionType.NO_HGV, null}, {RestrictionType.HGV_DESTINATION, null}, {RestrictionType.CONDITIONAL, 7.5}}) {
            RoadRestriction r = new RoadRestriction("x", p, null, (RestrictionType) c[0], (Double) c[1], "", "", false, "");
            out.add(o.severityFor(r, TRUCK).name());
        }
        assertEquals(List.of("CLOSE", "CLOSE", "INFO", "CLOSE", "INFO", "INFO", "VIOLATION", "CLOSE", "INFO"), out);
        // access restrictions and unset dimensions do not concern a light van
        VehicleProfile van = new VehicleProfile("4", "Transporter", 6, 2, 0, 3.5, 0, false, false, false, "lkw");
        assertEquals(AlertLevel.INFO, o.severityFor(new RoadRestriction("x", p, null, RestrictionType.NO_HGV, null, "",
                "", false, ""), van));
        assertEquals(AlertLevel.INFO, o.severityFor(new RoadRestriction("x", p, null, RestrictionType.HEIGHT, 2.0, "",
                "", false, ""), van));
        assertEquals("LKW*", o.labelFor(new RoadRestriction("x", p, null, RestrictionType.CONDITIONAL, null, "", "",
                false, "")));
    }

    @Test
    public void markersAreRingedInTheSeverityColour() {
        // The activity is built without setup, because only a Context is needed to draw the
        // markers.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        GeoPoint p = new GeoPoint(51, 9);
        RoadRestriction height = new RoadRestriction("x", p, null, RestrictionType.HEIGHT, 3.5, "", "", false, "");
        RoadRestriction hazmat = new RoadRestriction("y", p, null, RestrictionType.HAZMAT, null, "", "", false, "");
        // The marker is as wide as the size asked for; pixel (17,3), near the top centre, carries
        // the red ring of a VIOLATION.
        Bitmap sign = OverpassRestrictions.INSTANCE.createMarker(activity, height, AlertLevel.VIOLATION, 34);
        assertEquals(34, sign.getWidth());
        assertEquals(Color.parseColor("#D32F2F"), sign.getPixel(17, 3));
        // Asking for 4 still gives a 16-pixel marker, so small sizes are raised.
        assertEquals(16, OverpassRestrictions.INSTANCE.createMarker(activity, height, AlertLevel.INFO, 4).getWidth());
        // the hazmat plate: orange, with an outer ring only above INFO
        Bitmap plate = OverpassRestrictions.INSTANCE.createMarker(activity, hazmat, AlertLevel.INFO, 100);
        assertEquals(Color.parseColor("#FF9800"), plate.getPixel(15, 26));
        // At INFO, the point (50,14) outside the plate stays transparent; at CLOSE the same point
        // carries the outer ring's colour.
        assertEquals(0, plate.getPixel(50, 14));
        Bitmap ringed = OverpassRestrictions.INSTANCE.createMarker(activity, hazmat, AlertLevel.CLOSE, 100);
        assertEquals(Color.parseColor("#F57C00"), ringed.getPixel(50, 14));
    }

    @Test
    public void cellsAreCollectedAlongTheRouteUpToFortyAndTheLookahead() {
        // northwards, a point every 0.01° (about 1.1 km): five points to a cell
        RoutePath north = straight(new GeoPoint(50.0, 9.0), 0.01, 0, 300);
        // With a lookahead of 0, the first cell is the start's: 9.0 / 0.05 = 180 and 50.0 / 0.05 =
        // 1000.
        Pair<List<GridCell>, Double> all = OverpassRestrictions.INSTANCE.collectCells(north, 0);
        assertEquals(new GridCell(180, 1000), all.getFirst().get(0));
        // stopped at the first point past 150 km
        assertEquals(north.distanceAt(north.indexForDistance(150000) + 1), all.getSecond(), 0);
        // Starting 200 km along, about 180 points north at 51.80 N, gives the first cell 51.80 /
        // 0.05 → 1035.
        assertEquals(new GridCell(180, 1035), OverpassRestrictions.INSTANCE.collectCells(north, 200000).getFirst().get(0));
        // eastwards, a new cell at every point (about 3.6 km): stopped at the 41st cell
        RoutePath east = straight(new GeoPoint(50.025, 9.025), 0, 0.05, 100);
        Pair<List<GridCell>, Double> capped = OverpassRestrictions.INSTANCE.collectCells(east, 0);
        assertEquals(40, capped.getFirst().size());
        assertEquals(east.distanceAt(40), capped.getSecond(), 0);
        // A path of a single point gives no cells at all.
        assertEquals(List.of(), OverpassRestrictions.INSTANCE.collectCells(straight(new GeoPoint(50, 9), 0, 0, 0), 0)
                .getFirst());
    }
}
