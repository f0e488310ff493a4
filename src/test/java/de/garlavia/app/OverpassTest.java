/*
 * Runs the roadworks and school Overpass clients against a local stub server under Robolectric,
 * and checks their parsing, query building and tile keys directly. setUp starts the stub, clears
 * the in-memory tile cache and deletes the roadworks files, so each test begins with nothing
 * cached, and tearDown stops the stub. The helpers run Kotlin suspend functions to completion on
 * the test thread through runBlocking, turn site lists into id maps or sorted id sets, and wait
 * for mirror requests to stop arriving before the stub's request log is counted. Tests that count
 * requests rely on that settling, because mirrors may still be answering after a load has
 * returned.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import de.garlavia.stubs.OverpassStub;
import de.garlavia.stubs.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.GeoPoint;
import unnamed.GridCell;
import unnamed.OsmElement;
import unnamed.OverpassClient;
import unnamed.OverpassKt;
import unnamed.RoadworksLoadKt;
import unnamed.SchoolPlace;

/** The Overpass clients (roadworks, schools) against the Overpass stand-in, and the rules of their parsing. */
@RunWith(RobolectricTestRunner.class)
public class OverpassTest {

    /** Kassel, 51.30-51.35 N, 9.45-9.50 E: roadworks, restrictions, a school and a kindergarten. */
    private static final GridCell KASSEL = new GridCell(189, 1026);
    /** The cell east of KASSEL, into which the Leipziger Straße roadworks reach. */
    private static final GridCell KASSEL_EAST = new GridCell(190, 1026);
    /** Frankfurt, 50.10-50.15 N, 8.65-8.70 E, where the stand-in's overpass-api.de times out. */
    private static final GridCell FRANKFURT = new GridCell(173, 1002);
    /** Open sea, no elements. */
    private static final GridCell SEA = new GridCell(100, 1100);

    /**
     * Started anew for each test in setUp and stopped in tearDown; some tests stop it early so
     * that every mirror fails.
     */
    private StubServer server;
    private Context context;
    /**
     * The roadworks file directory under the app's files dir, holding one JSON file per grid cell
     * named by the cell's key.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // The tile cache is process-wide and outlives each test, so without clearing it a load
        // could be answered with no request at all.
        OverpassKt.getCache().clear();
        dir = new File(context.getFilesDir(), "roadworks");
        // listFiles gives null when the directory does not exist yet, as before the first load,
        // hence the check.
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
    private static <T> T run(Function2<CoroutineScope, Continuation, Object> block) throws Exception {
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2) block);
    }

    private List<OsmElement> load(GridCell... cells) throws Exception {
        // Loads roadworks for all given cells in one call, going through memory, files and mirrors
        // as the tests below show.
        return run((scope, c) -> RoadworksLoadKt.loadRoadworks(context, List.of(cells), c));
    }

    /**
     * Maps sites by id in list order; a repeated id keeps its first position but takes the later
     * element.
     */
    private static Map<String, OsmElement> byId(List<OsmElement> sites) {
        Map<String, OsmElement> out = new LinkedHashMap<>();
        for (OsmElement e : sites) {
            out.put(e.id, e);
        }
        return out;
    }

    private static Set<String> ids(List<OsmElement> sites) {
        // Sorted ids, so set comparisons ignore the order in which sites come back.
        return new TreeSet<>(byId(sites).keySet());
    }

    private static String read(File file) throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Lets the mirrors that were still asking finish, then gives the number of requests so far. */
    private static int settledRequests() throws InterruptedException {
        // Starting at -1 forces at least one read and one sleep; the loop ends when two reads 250
        // ms apart agree, or after 20 rounds (about 5 s), and returns the last count read.
        int count = -1;
        for (int i = 0; i < 20 && count != OverpassStub.requests().size(); i++) {
            count = OverpassStub.requests().size();
            Thread.sleep(250);
        }
        return count;
    }

    // -------------------------------------------------------------------------- fetching

    @Test
    public void roadworksOfAnAreaAreTheStandInsSitesParsed() throws Exception {
        Map<String, OsmElement> sites = byId(load(KASSEL));
        // the footway, the road without construction and the path under construction are not asked for
        assertEquals(Set.of("w100001", "w100002", "n100003"), sites.keySet());

        // A way's point is checked separately from its first way point, since the two need not be
        // the same.
        OsmElement a7 = sites.get("w100001");
        assertEquals("A 7", a7.label);
        assertEquals(5, a7.way.size());
        assertEquals(new GeoPoint(51.3105, 9.4720), a7.way.get(0));
        assertEquals(new GeoPoint(51.3200, 9.4760), a7.point);
        assertEquals("Leipziger Straße", sites.get("w100002").label);
        OsmElement hazard = sites.get("n100003");
        // The hazard node's label is an empty string rather than null, and its way list is empty.
        assertEquals("", hazard.label);
        assertEquals(new GeoPoint(51.3400, 9.4600), hazard.point);
        assertTrue(hazard.way.isEmpty());
    }

    @Test
    public void whenTheFirstMirrorFailsTheOthersAnswer() throws Exception {
        // For Frankfurt the first mirror answers 504; calling it directly shows postForm turns a
        // non-200 status into an IllegalStateException whose message carries the status.
        String query = OverpassKt.buildQuery(List.of(FRANKFURT));
        assertEquals("https://overpass-api.de/api/interpreter", OverpassKt.getServers().get(0));
        try {
            OverpassKt.postForm(OverpassKt.getServers().get(0), query);
            fail("overpass-api.de answers Frankfurt");
        } catch (IllegalStateException e) {
            assertEquals("HTTP 504", e.getMessage());
        }
        // loadRoadworks still returns Frankfurt's single site, so one failing mirror does not fail
        // the load while another mirror answers.
        List<OsmElement> sites = load(FRANKFURT);
        assertEquals(Set.of("w100011"), ids(sites));
        assertEquals("A 5", sites.get(0).label);
        // Waits until late mirror requests have reached the log, so the loop below sees all of
        // them.
        settledRequests();
        boolean refused = false;
        for (OverpassStub.Request r : OverpassStub.requests()) {
            // Every logged request must be 504 from the first mirror and 200 from any other; the
            // mirror name serves as the assertion message.
            assertEquals(r.mirror(), r.mirror().equals("overpass-api.de") ? 504 : 200, r.status());
            refused |= r.mirror().equals("overpass-api.de");
        }
        assertTrue(refused);
    }

    @Test
    public void whenNoMirrorAnswersOnlyFilesAreUsedAndNotKept() throws Exception {
        // Writes Kassel's file and fills memory; the file is then aged 30 days (30 × 86,400,000
        // ms), past the 14-day freshness limit used below.
        load(KASSEL);
        File kasselFile = new File(dir, KASSEL.key() + ".json");
        kasselFile.setLastModified(System.currentTimeMillis() - 30L * 86_400_000L);
        // With memory cleared and the stub stopped, the next load has to fetch, and every mirror
        // fails to connect.
        OverpassKt.getCache().clear();
        server.stop();
        String query = OverpassKt.buildQuery(List.of(KASSEL));
        try {
            // fetchAllServers throws an IOException once no mirror has answered.
            run((scope, c) -> OverpassKt.fetchAllServers(query, c));
            fail();
        } catch (java.io.IOException expected) {
            // the last mirror's connection error
        }
        // the stale file stands in, but is not kept in memory; a cell without a file gives nothing
        assertEquals(Set.of("w100001", "w100002", "n100003"), ids(load(KASSEL, SEA)));
        // Nothing from a failed fetch is put into memory, so a later load asks the mirrors again.
        assertTrue(OverpassKt.getCache().isEmpty());
    }

    // ------------------------------------------------------------------------ cache per tile

    @Test
    public void sitesAreCachedPerTileInMemoryAndInFiles() throws Exception {
        // The sea cell is included to show that an empty cell is cached and stored too, as an
        // empty list.
        List<OsmElement> first = load(KASSEL, KASSEL_EAST, SEA);
        // the roadworks reaching into the east cell are given once
        assertEquals(Set.of("w100001", "w100002", "n100003"), ids(first));
        // Three, not four: the Leipziger Straße way lies in both Kassel cells but is returned
        // once.
        assertEquals(3, first.size());
        // asked is the request count after the first load; every later step compares against it.
        int asked = settledRequests();
        assertTrue(asked >= 1);

        // The cache is keyed by GridCell.key() and holds each cell's own sites, so the east cell
        // holds only the way that reaches into it.
        Map<Long, List<OsmElement>> cache = OverpassKt.getCache();
        assertEquals(Set.of("w100001", "w100002", "n100003"), ids(cache.get(KASSEL.key())));
        assertEquals(Set.of("w100002"), ids(cache.get(KASSEL_EAST.key())));
        assertTrue(cache.get(SEA.key()).isEmpty());

        File kasselFile = new File(dir, KASSEL.key() + ".json");
        assertTrue(kasselFile.exists());
        // The file holds exactly what memory holds for the cell, as read back through
        // parseStoredSites.
        assertEquals(cache.get(KASSEL.key()), OverpassKt.parseStoredSites(read(kasselFile)));
        assertEquals("[]", read(new File(dir, SEA.key() + ".json")));

        // from memory: no new request
        assertEquals(first, load(KASSEL, KASSEL_EAST, SEA));
        assertEquals(Set.of("w100002"), ids(load(KASSEL_EAST)));
        // The request count is unchanged because all three cells came from memory.
        assertEquals(asked, settledRequests());

        // from the files while they are fresh: no new request, and the memory cache is filled again
        cache.clear();
        // Loaded from Kassel's still fresh file with no request, after which the cell is back in
        // memory.
        assertEquals(Set.of("w100001", "w100002", "n100003"), ids(load(KASSEL)));
        assertEquals(asked, settledRequests());
        assertEquals(Set.of("w100001", "w100002", "n100003"), ids(cache.get(KASSEL.key())));

        // a file older than 14 days is asked for again
        cache.clear();
        // Aged 15 days, just past the 14-day limit, so the file no longer counts and the mirrors
        // are asked.
        kasselFile.setLastModified(System.currentTimeMillis() - 15L * 86_400_000L);
        assertEquals(Set.of("w100001", "w100002", "n100003"), ids(load(KASSEL)));
        assertTrue(settledRequests() > asked);
        // The refetch rewrote the file, so its modification time now falls within the last minute.
        assertTrue(System.currentTimeMillis() - kasselFile.lastModified() < 60_000);
    }

    // ----------------------------------------------------------------------------- schools

    @Test
    public void schoolsOfAnAreaAreTheStandInsPlacesParsed() throws Exception {
        // The schools client builds its own query for the cells and fetches the raw body, which is
        // parsed in a separate step.
        String query = OverpassClient.INSTANCE.buildQuery(List.of(KASSEL));
        String body = run((scope, c) -> OverpassClient.INSTANCE.fetchAll(query, c));
        List<SchoolPlace> places = OverpassClient.INSTANCE.parseOverpassElements(body);
        assertEquals(2, places.size());
        // The two places may come back in either order, so they are picked out by id.
        SchoolPlace school = places.get(0).id.equals("n300001") ? places.get(0) : places.get(1);
        SchoolPlace kita = places.get(0) == school ? places.get(1) : places.get(0);
        assertEquals("Grundschule Wesertor", school.name);
        assertFalse(school.isKindergarten);
        // The school is a node, so it has no geometry (null) and takes its node position.
        assertNull(school.geometry);
        assertEquals(new GeoPoint(51.3220, 9.4910), school.position);
        assertEquals("w300002", kita.id);
        assertTrue(kita.isKindergarten);
        assertEquals(5, kita.geometry.size());
        // a way without center is placed at its middle point by index
        assertEquals(kita.geometry.get(2), kita.position);
        // Serialising and parsing back gives an equal list, so the cached form keeps every field
        // that equality compares.
        assertEquals(places, OverpassClient.INSTANCE.parseCachedPlaces(
                OverpassClient.INSTANCE.serializePlaces(new ArrayList<>(places))));
    }

    // ------------------------------------------------------------------------------ rules

    @Test
    public void constructionSitesAreReadByTheseRules() throws Exception {
        // Of the eleven array entries, five become sites: id 3 has a blank construction tag, id 4
        // no geometry, id 6 no lon, the id 7 node no tags, and the last entry is a string. The
        // entry without id sits at index 7 and so is named n7, while the node that really has id 7
        // is skipped for lacking tags.
        String json = "{\"elements\":["
                // highway=construction way: 4 points, the upper middle one places it; ref wins over name
                + "{\"type\":\"way\",\"id\":1,\"tags\":{\"highway\":\"construction\",\"ref\":\" B 3 \",\"name\":\"Frankfurter Straße\"},"
                + "\"geometry\":[{\"lat\":1,\"lon\":1},{\"lat\":2,\"lon\":2},{\"lat\":3,\"lon\":3},{\"lat\":4,\"lon\":4}]},"
                // any non-blank construction tag counts; a geometry point without coordinates is dropped
                + "{\"type\":\"way\",\"id\":2,\"tags\":{\"highway\":\"primary\",\"construction\":\"minor\",\"ref\":\" \",\"name\":\" Hauptstraße \"},"
                + "\"geometry\":[{\"lat\":1,\"lon\":1},{\"lat\":5},{\"lat\":2,\"lon\":2}]},"
                // a blank construction tag does not count
                + "{\"type\":\"way\",\"id\":3,\"tags\":{\"highway\":\"primary\",\"construction\":\"  \"},"
                + "\"geometry\":[{\"lat\":1,\"lon\":1},{\"lat\":2,\"lon\":2}]},"
                // a way without geometry is skipped
                + "{\"type\":\"way\",\"id\":4,\"tags\":{\"highway\":\"construction\"},\"center\":{\"lat\":1,\"lon\":1}},"
                // hazard=construction node; a node without coordinates is skipped
                + "{\"type\":\"node\",\"id\":5,\"lat\":7.5,\"lon\":8.5,\"tags\":{\"hazard\":\"construction\"}},"
                + "{\"type\":\"node\",\"id\":6,\"lat\":7.5,\"tags\":{\"hazard\":\"construction\"}},"
                // no tags: skipped; no id: the index
                + "{\"type\":\"node\",\"id\":7,\"lat\":1,\"lon\":1},"
                + "{\"type\":\"node\",\"lat\":1,\"lon\":1,\"tags\":{\"hazard\":\"construction\"}},"
                // the same number as a way and as a node stays two sites
                + "{\"type\":\"node\",\"id\":1,\"lat\":1,\"lon\":1,\"tags\":{\"hazard\":\"construction\"}},"
                + "\"not an object\"]}";
        Map<String, OsmElement> sites = byId(OverpassKt.parseConstructionSites(json));
        // Keys are the type's first letter plus the id, kept in input order; w1 and n1 share the
        // number but differ in type.
        assertEquals(List.of("w1", "w2", "n5", "n7", "n1"), new ArrayList<>(sites.keySet()));
        assertEquals("B 3", sites.get("w1").label);
        // With four points, index 4 / 2 = 2 selects the third point, (3,3), to place w1; its ref "
        // B 3 " is trimmed.
        assertEquals(new GeoPoint(3, 3), sites.get("w1").point);
        // w2's blank ref falls through to its trimmed name; the point without lon was dropped,
        // leaving two points, so index 2 / 2 = 1 places it at (2,2).
        assertEquals("Hauptstraße", sites.get("w2").label);
        assertEquals(2, sites.get("w2").way.size());
        assertEquals(new GeoPoint(2, 2), sites.get("w2").point);
        assertEquals(new GeoPoint(7.5, 8.5), sites.get("n5").point);
        assertEquals("", sites.get("n5").label);
        // "n7" is the array index of the element without id
        assertEquals(new GeoPoint(1, 1), sites.get("n7").point);
        // An object without an elements array gives an empty list, not an error.
        assertTrue(OverpassKt.parseConstructionSites("{}").isEmpty());
    }

    @Test
    public void storedSitesComeBackAsTheyWere() throws Exception {
        ArrayList<OsmElement> sites = new ArrayList<>(List.of(
                new OsmElement("w1", new GeoPoint(50.1, 8.6), List.of(new GeoPoint(50.0, 8.5), new GeoPoint(50.1, 8.6), new GeoPoint(50.2, 8.7)), "A 5"),
                new OsmElement("n2", new GeoPoint(51.3, 9.4), List.of(), "")));
        // Sites are stored as a JSON array of objects, each way as one flat array of alternating
        // lat and lon values.
        String json = OverpassKt.serializeSites(sites);
        // a node's empty way is left out
        org.json.JSONArray array = new org.json.JSONArray(json);
        assertTrue(array.getJSONObject(0).has("way"));
        assertFalse(array.getJSONObject(1).has("way"));
        assertEquals(List.of(50.0, 8.5, 50.1, 8.6, 50.2, 8.7), toList(array.getJSONObject(0).getJSONArray("way")));
        // Parsing the stored form gives a list equal to the input, with ids, points, ways and
        // labels intact.
        assertEquals(sites, OverpassKt.parseStoredSites(json));
        // entries that are not objects are dropped; a missing lat is an error
        assertEquals(List.of(), OverpassKt.parseStoredSites("[1, \"x\"]"));
        try {
            // An object lacking lat throws rather than being skipped, unlike a non-object entry.
            OverpassKt.parseStoredSites("[{\"id\":\"n1\",\"lon\":1}]");
            fail();
        } catch (org.json.JSONException expected) {
            // the whole file counts as unreadable
        }
    }

    /**
     * Copies a JSON number array into doubles so it can be compared with a List.
     */
    private static List<Double> toList(org.json.JSONArray array) throws Exception {
        List<Double> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getDouble(i));
        }
        return out;
    }

    @Test
    public void queriesAndKeysFollowTheseRules() {
        // A German default locale formats decimals with a comma, so setting it checks that the
        // query keeps dot decimals; the previous locale is restored in finally so that other tests
        // are not affected.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // GridCell(137, 1050) spans latitude 52.50-52.55 and longitude 6.85-6.90, so the
            // second index counts latitude and the first longitude, in 0.05° steps; the box is
            // written south, west, north, east with five decimals.
            String query = OverpassKt.buildQuery(List.of(new GridCell(137, 1050)));
            assertTrue(query, query.startsWith("[out:json][timeout:30];("));
            assertTrue(query, query.endsWith(");out tags geom qt;"));
            assertTrue(query, query.contains("node[\"hazard\"=\"construction\"](52.50000,6.85000,52.55000,6.90000);"));
            // Splitting on the box and subtracting one counts its occurrences: the same box
            // appears four times in the query.
            assertEquals(4, query.split("\\(52\\.50000,6\\.85000,52\\.55000,6\\.90000\\)").length - 1);
            // With two cells, each cell's box appears in the one query.
            String two = OverpassKt.buildQuery(List.of(KASSEL, FRANKFURT));
            assertTrue(two, two.contains("(51.30000,9.45000,51.35000,9.50000)") && two.contains("(50.10000,8.65000,50.15000,8.70000)"));
        } finally {
            Locale.setDefault(before);
        }
        // floor, not truncation; the longitude half masked to 32 bits
        assertEquals(0x2FFFFFFFEL, OverpassKt.tileKey(new GeoPoint(0.005, -0.004)));
        // The latitude index is in the high 32 bits, XORed with the longitude index; these tile
        // indices are not the GridCell indices.
        assertEquals((25_650L << 32) ^ 3_153L, OverpassKt.tileKey(new GeoPoint(51.3001, 9.4601)));
        // grid cells: south and west edges inside, north and east outside
        assertTrue(KASSEL_EAST.contains(new GeoPoint(51.3130, 9.5030)));
        // Cell (-1, -1) covers the small square just below zero in both axes, so -0.01 lies inside
        // it.
        assertTrue(new GridCell(-1, -1).contains(new GeoPoint(-0.01, -0.01)));
        assertTrue(KASSEL.contains(new GeoPoint(51.3000001, 9.4500001)));
        // 9.5000001 lies past Kassel's east edge at 9.50, so it belongs to the neighbouring cell.
        assertFalse(KASSEL.contains(new GeoPoint(51.3200, 9.5000001)));
        // GridCell.key puts the latitude index in the high 32 bits and the longitude index in the
        // low 32 bits.
        assertEquals((1026L << 32) | 189L, KASSEL.key());
        // A longitude index of -1 is masked to 32 bits, so its sign bits do not spill into the
        // latitude half.
        assertEquals(0xFFFFFFFFL, new GridCell(-1, 0).key());
    }
}
