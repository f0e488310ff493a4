package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.garlavia.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AutobahnRoadClient;
import unnamed.ConfigException;
import unnamed.GeoPoint;
import unnamed.LanguageManager;
import unnamed.RoadEntry;
import unnamed.Route;
import unnamed.RouteOverlay;
import unnamed.RoutePath;
import unnamed.RoutingClient;
import unnamed.TrafficEvent;
import unnamed.TrafficReport;
import unnamed.TrafficWarningSource;
import unnamed.VehicleProfile;

/** Traffic warnings of the Autobahn API on the route, against the Autobahn and Valhalla stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TrafficWarningTest {

    static final GeoPoint KASSEL = new GeoPoint(51.3127, 9.4797);
    static final GeoPoint GOETTINGEN = new GeoPoint(51.5413, 9.9158);
    static final VehicleProfile TRUCK = new VehicleProfile("1", "Sattelzug", 16.5, 2.55, 4.0, 40.0, 11.5,
            false, false, false, "lkw");

    private StubServer server;
    private final AutobahnRoadClient client = new AutobahnRoadClient();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        LanguageManager.languageCode = "de";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Route route() throws Exception {
        return new RoutingClient().fetchRoutes(KASSEL, GOETTINGEN, TRUCK, 0, "", null, "through", null, List.of(),
                false, false).get(0);
    }

    /** The route's motorways' warnings, closures and roadworks, as the app asks for them. */
    private List<RoadEntry> entries(Route route) throws Exception {
        List<RoadEntry> all = new ArrayList<>();
        for (String road : route.roads) {
            all.addAll(client.fetchEntries(road, "warning"));
            all.addAll(client.fetchEntries(road, "closure"));
            all.addAll(client.fetchEntries(road, "roadworks"));
        }
        return all;
    }

    private static RoadEntry entry(List<RoadEntry> entries, String id) {
        for (RoadEntry e : entries) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> T source(Route route, List<RoadEntry> entries, List<TrafficReport> reports, int mode) throws Exception {
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (Function2) new TrafficWarningSource(route, entries, client, reports, null, mode));
    }

    @Test
    public void theRoutesMotorwayWarningsAreOnTheRouteInOrderWithTheirDistanceAhead() throws Exception {
        Route route = route();
        assertEquals(List.of("A7"), route.roads);
        Route withTraffic = source(route, entries(route), List.of(), 0);
        RoutePath path = new RoutePath(withTraffic);
        List<String> found = new ArrayList<>();
        for (Object o : withTraffic.traffic) {
            TrafficEvent e = (TrafficEvent) o;
            found.add(e.type + " " + e.severity + " " + e.delaySeconds + " "
                    + Math.round(path.distanceAt(e.startIndex) / 1000) + " km");
            assertTrue(e.endIndex > e.startIndex);
            assertEquals("Autobahn GmbH", e.source);
        }
        // roadworks after Kassel, the jam past Lutterberg, the closed ramp at Hedemünden, the
        // accident before Göttingen; the roadworks against the route, the planned ones and the jam
        // south of Kassel are not on it
        assertEquals(List.of("ROAD_WORK 1 0 5 km", "JAM 3 720 15 km", "ROAD_CLOSURE 4 0 22 km",
                "ACCIDENT 2 300 35 km"), found);
        TrafficEvent works = (TrafficEvent) withTraffic.traffic.get(0);
        assertEquals("A7 | Kassel - AS Lutterberg (76)\nBreite: 3,25 m\n2 Fahrstreifen verengt\nEnde: 31.01.27 um 18:00 Uhr\n"
                + "Kassel Richtung Hannover\nFahrbahnerneuerung", works.text);
        assertEquals(3.25, works.widthLimitM, 1e-9);
        assertTrue(((TrafficEvent) withTraffic.traffic.get(2)).closed);
        // the delays are added to the route's own time
        assertEquals(1020, withTraffic.trafficDelay, 0);
        assertEquals(route.duration + 1020, withTraffic.duration, 1e-6);
    }

    @Test
    public void itemsBecomeEntriesByServiceTextAndTheirOwnFields() throws Exception {
        // roadworks: planned ones are left out; the width and lane lines come first
        List<RoadEntry> works = client.fetchEntries("A7", "roadworks");
        assertNull(entry(works, "A7-RW-3"));
        RoadEntry narrow = entry(works, "A7-RW-1");
        assertEquals("ROAD_WORK", narrow.type);
        assertEquals(1, narrow.severity);
        assertEquals(3.25, narrow.widthLimitM, 1e-9);
        assertEquals(8, narrow.points.size());
        // GeoJSON's [lon, lat] turned round
        assertEquals(51.3364, narrow.points.get(0).lat, 1e-4);
        assertEquals(9.5410, narrow.points.get(0).lon, 1e-4);
        // warnings: the API's delay and speed, else the description's, else 3 min per jam level
        List<RoadEntry> warnings = client.fetchEntries("A7", "warning");
        RoadEntry jam = entry(warnings, "A7-W-1");
        assertEquals("JAM 3 12 8", jam.type + " " + jam.severity + " " + jam.delayMinutes + " " + jam.speedLimit);
        assertEquals("A7: Kassel -> Hannover\nStau auf 3 km", jam.description);
        RoadEntry accident = entry(warnings, "A7-W-2");
        assertEquals("ACCIDENT 2 5", accident.type + " " + accident.severity + " " + accident.delayMinutes);
        RoadEntry slow = entry(warnings, "A7-W-3");
        assertEquals("JAM 2 6", slow.type + " " + slow.severity + " " + slow.delayMinutes);
        assertNull(slow.speedLimit);
        // a closure without geometry stands at its coordinate; it blocks the road
        RoadEntry closure = client.fetchEntries("A7", "closure").get(0);
        assertEquals("ROAD_CLOSURE 4", closure.type + " " + closure.severity);
        assertTrue(closure.blocked);
        assertEquals(1, closure.points.size());
        // another motorway answers with its own items
        assertEquals(List.of("A44-RW-1"), List.of(client.fetchEntries("A44", "roadworks").get(0).id));
    }

    @Test
    public void anEntryMatchesTheRouteOnlyNearItAndInItsDirection() throws Exception {
        Route route = route();
        RoutePath path = new RoutePath(route);
        List<RoadEntry> all = entries(route);
        // a line along the route covers the route's points from its first to its last point
        Pair<Integer, Integer> jam = client.findSlowSection(path, entry(all, "A7-W-1"));
        assertNotNull(jam);
        assertEquals(2.5, (path.distanceAt(jam.getSecond()) - path.distanceAt(jam.getFirst())) / 1000, 1.0);
        // the same road the other way round, and a jam 12 km off the route, are not on it
        assertNull(client.findSlowSection(path, entry(all, "A7-RW-2")));
        assertNull(client.findSlowSection(path, entry(all, "A7-W-3")));
        // a single point on the route stands for the next 300 m
        Pair<Integer, Integer> closed = client.findSlowSection(path, entry(all, "A7-C-1"));
        assertNotNull(closed);
        assertTrue(path.distanceAt(closed.getSecond()) - path.distanceAt(closed.getFirst()) <= 1300);
        // on the map only the blocked entries on the route get markers: the closed ramp, with the
        // route's heading there (north-east)
        List<Pair<String, List<RouteOverlay>>> markers = source(route, all, List.of(), 1);
        assertEquals(1, markers.size());
        assertEquals("A7 | AS Hedemünden (75)", markers.get(0).getFirst());
        RouteOverlay ramp = markers.get(0).getSecond().get(0);
        assertEquals(entry(all, "A7-C-1").points.get(0), ramp.point);
        assertEquals(33, ramp.heading, 5);
    }

    @Test
    public void driverReportsNearTheRouteInItsDirectionBecomeEventsButNoSpeedCameras() throws Exception {
        Route route = route();
        long now = System.currentTimeMillis();
        GeoPoint early = route.points.get(3);
        GeoPoint late = route.points.get(25);
        List<TrafficReport> reports = List.of(
                // escalated jam of a driver 12 minutes ago, heading unknown
                new TrafficReport("stau", early, now - 12 * 60000 - 5000, -1, "driver", true, "", false, false),
                // a verified closure on the route
                new TrafficReport("sperrung", late, now, 30, "trackora", false, "Brücke", true, false),
                new TrafficReport("blitzer", early, now, -1, "driver", false, "", false, false),
                // 550 m off the route
                new TrafficReport("unfall", new GeoPoint(late.lat + 0.005, late.lon), now, -1, "driver", false, "",
                        false, false),
                // a jam of the other carriageway (heading south-west against the route's north-east)
                new TrafficReport("stau", late, now, 213, "driver", false, "", false, false));
        Route withTraffic = source(route, List.of(), reports, 0);
        assertEquals(2, withTraffic.traffic.size());
        TrafficEvent jam = (TrafficEvent) withTraffic.traffic.get(0);
        assertEquals("JAM 3 450", jam.type + " " + jam.severity + " " + jam.delaySeconds);
        assertEquals("Stau (von Fahrern gemeldet) vor 12 min", jam.text);
        assertEquals("Fahrer-Meldung", jam.source);
        assertTrue(jam.escalated);
        TrafficEvent closure = (TrafficEvent) withTraffic.traffic.get(1);
        assertEquals("ROAD_CLOSURE 4 0", closure.type + " " + closure.severity + " " + closure.delaySeconds);
        assertEquals("Sperrung (Spedinavi): Brücke", closure.text);
        assertEquals("Trackora", closure.source);
        assertTrue(closure.closed);
        assertEquals(450, withTraffic.trafficDelay, 0);
    }

    @Test
    public void anUnknownRoadOrServiceIsTheApisErrorAndAServerDownFailsTheRequest() throws Exception {
        try {
            client.fetchEntries("A999", "warning");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ConfigException);
            assertEquals("Autobahn-API: 404", e.getMessage());
        }
        try {
            client.fetchEntries("A7", "baustellen");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ConfigException);
            assertEquals("Autobahn-API: 404", e.getMessage());
        }
        server.stop();
        try {
            client.fetchEntries("A7", "warning");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof java.net.ConnectException);
        }
    }
}
