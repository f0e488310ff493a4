/*
 * Tests truck and car routing through RoutingClient against the Valhalla stub. It checks
 * distances, durations, maneuvers, lanes and error messages. It also checks the request JSON that
 * the stub records, read back through lastRequest. RouteCodec's polyline and road-reference
 * handling is tested directly. The alternatives coroutine, its task form and planRoute's fallback
 * are run with runBlocking through run(). The places and profiles are package-level so other test
 * classes share them.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;

import de.garlavia.stubs.StubServer;
import de.garlavia.stubs.ValhallaStub;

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
import org.robolectric.RobolectricTestRunner;

import unnamed.AlternativeRouteTask;
import unnamed.ConfigException;
import unnamed.GeoPoint;
import unnamed.Lane;
import unnamed.LanguageManager;
import unnamed.NoRouteException;
import unnamed.Route;
import unnamed.RouteAlternativesCoroutineKt;
import unnamed.RouteCodec;
import unnamed.RouteOverlay;
import unnamed.Proximity;
import unnamed.RoutePath;
import unnamed.RouteStep;
import unnamed.RoutingClient;
import unnamed.ShapeCursor;
import unnamed.VehicleProfile;

/** Truck routing through the app's Valhalla client against the Valhalla stand-in and its road graph. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

    /**
     * Shared with the other test classes as start and destination points.
     */
    static final GeoPoint KASSEL = new GeoPoint(51.3127, 9.4797);
    static final GeoPoint GOETTINGEN = new GeoPoint(51.5413, 9.9158);
    static final GeoPoint HANN_MUENDEN = new GeoPoint(51.4164, 9.6540);
    static final GeoPoint WITZENHAUSEN = new GeoPoint(51.3426, 9.8573);
    static final GeoPoint WERLESHAUSEN = new GeoPoint(51.3390, 9.8650);
    static final GeoPoint HEMELN = new GeoPoint(51.4720, 9.6220);
    static final GeoPoint FULDA = new GeoPoint(50.5558, 9.6808);

    /**
     * The numbers are length, width, height, weight and axle load, as the costing test shows: 16.5
     * m, 2.55 m, 4.0 m, 40 t and 11.5 t.
     */
    static final VehicleProfile TRUCK = new VehicleProfile("1", "Sattelzug", 16.5, 2.55, 4.0, 40.0, 11.5,
            false, false, false, "lkw");
    /**
     * Differs from TRUCK only in the second boolean, which sends use_tolls 0.
     */
    static final VehicleProfile TRUCK_NO_TOLLS = new VehicleProfile("2", "Sattelzug mautfrei", 16.5, 2.55, 4.0, 40.0,
            11.5, false, true, false, "lkw");
    /**
     * A car at 1.5 m high and 1.6 t, under the limits these tests use for the underpass and the
     * bridge.
     */
    static final VehicleProfile CAR = new VehicleProfile("3", "Auto", 4.5, 1.8, 1.5, 1.6, 0.9, false, false, false,
            "auto");

    private StubServer server;
    /**
     * One client serves all requests in a test, and the stub records each one.
     */
    private final RoutingClient client = new RoutingClient();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        LanguageManager.languageCode = "de";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fetches with no via point, a "through" leg type, no start heading, no places to avoid and
     * both trailing flags off.
     */
    private List<Route> routes(GeoPoint from, GeoPoint to, VehicleProfile profile, int alternatives, String preference)
            throws Exception {
        return client.fetchRoutes(from, to, profile, alternatives, preference, null, "through", null, List.of(),
                false, false);
    }

    private Route route(GeoPoint from, GeoPoint to, VehicleProfile profile) throws Exception {
        return routes(from, to, profile, 0, "").get(0);
    }

    /**
     * The stub keeps every request in order, so the last one is the request just sent.
     */
    private JsonObject lastRequest() {
        List<ValhallaStub.Request> all = ValhallaStub.requests();
        return all.get(all.size() - 1).body();
    }

    /**
     * Renders each step as "MANEUVER street"; arrival has an empty street, hence "ARRIVE " with a
     * trailing space.
     */
    private static List<String> maneuvers(Route r) {
        List<String> out = new ArrayList<>();
        for (RouteStep s : r.steps) {
            out.add(s.maneuver + " " + s.street);
        }
        return out;
    }

    /**
     * A tolerance of 1e-5 degrees is about a metre on the ground.
     */
    private static void near(GeoPoint expected, GeoPoint actual) {
        assertEquals(expected.lat, actual.lat, 1e-5);
        assertEquals(expected.lon, actual.lon, 1e-5);
    }

    /**
     * The raw cast lets a lambda over Continuation pass as runBlocking's block; the result is cast
     * to whatever the caller assigns.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T run(Function2<CoroutineScope, Continuation, Object> block) throws Exception {
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2) block);
    }

    @Test
    public void aRouteComesBackWithLengthTimeShapeAndSteps() throws Exception {
        Route r = route(KASSEL, GOETTINGEN, TRUCK);
        // the A 7: 48 km at the truck's 90 km/h
        assertEquals(48000, r.distance, 1);
        assertEquals(1920, r.duration, 1);
        assertEquals(r.duration, r.baseDuration, 0);
        assertEquals(List.of("A7"), r.roads);
        near(KASSEL, r.points.get(0));
        near(GOETTINGEN, r.points.get(r.points.size() - 1));
        assertTrue(r.points.size() > 10);
        // the shape is the server's polyline, and the points are that polyline decoded
        assertEquals(r.points, RouteCodec.decodePolyline(r.shape));
        assertEquals(List.of("DEPART A 7", "ARRIVE "), maneuvers(r));
        assertEquals("Fahren Sie Richtung Nordosten auf A 7", r.steps.get(0).instruction);
        assertEquals("Sie haben Ihr Ziel erreicht", r.steps.get(1).instruction);
        // The arrival step starts at the last shape point.
        assertEquals(r.points.size() - 1, r.steps.get(1).startIndex);
        assertEquals("", r.variant);
        assertEquals(0.0, r.restrictedTail, 0);
        // the path over the points is about as long as the straight stretches between the towns
        RoutePath path = new RoutePath(r);
        // The path runs in straight segments between shape points, so it comes out shorter than
        // the reported 48 km.
        assertTrue(path.totalLength > 30000 && path.totalLength < 48000);
        // indexForDistance clamps its input: a negative distance gives the first index, and one
        // beyond the end gives the last.
        assertEquals(0, path.indexForDistance(-5));
        assertEquals(r.points.size() - 1, path.indexForDistance(1e9));
        // a point 1 km off the road near Lutterberg projects onto the route about where it lies
        Proximity p = path.project(new GeoPoint(51.3720 + 0.009, 9.6330));
        assertEquals(1000, p.offset, 150);
        // The distance along the path at the projected point stays within 1.1 km of the distance
        // at its shape index.
        assertEquals(path.distanceAt(p.index), p.distance, 1100);
        assertTrue(p.distance > 9000 && p.distance < 13000);
        // bearing of the first stretch: the A 7 leaves Kassel to the north-east
        assertEquals(58, path.bearingAt(0), 5);
    }

    @Test
    public void aHighTruckIsRoutedAroundTheLowBridgeThatACarTakes() throws Exception {
        Route car = route(HANN_MUENDEN, WITZENHAUSEN, CAR);
        // The car takes the B 80 through the underpass: 23 km.
        assertEquals(23000, car.distance, 1);
        assertEquals(List.of("DEPART B 80", "ARRIVE "), maneuvers(car));

        // 4.0 m does not pass the 3.5 m underpass on the B 80: Lutterberg and the A 7 instead
        Route truck = route(HANN_MUENDEN, WITZENHAUSEN, TRUCK);
        assertEquals(32000, truck.distance, 1);
        assertEquals(List.of("DEPART Lutterberger Straße", "KEEP_RIGHT A 7", "EXIT_RIGHT B 80", "ARRIVE "),
                maneuvers(truck));
        RouteStep exit = truck.steps.get(2);
        assertEquals("75", exit.exitNumber);
        assertEquals("Witzenhausen", exit.signToward);
        assertEquals("Nehmen Sie die Ausfahrt 75 rechts Richtung Witzenhausen", exit.instruction);
        // Only the exit step carries lanes; the keep-right step onto the A 7 has none.
        assertEquals(List.of(new Lane(2, 0, 0), new Lane(2, 0, 0), new Lane(32, 32, 0)), exit.lanes);
        assertEquals(List.of(), truck.steps.get(1).lanes);
        assertEquals(List.of("A7"), truck.roads);
        assertTrue(truck.duration > car.duration);

        JsonObject options = lastRequest().getAsJsonObject("costing_options").getAsJsonObject("truck");
        // The profile's 4.0 m height reaches the request, which is what routes the truck around
        // the underpass.
        assertEquals(4.0, options.get("height").getAsDouble(), 0);

        // a low van passes the underpass like the car
        VehicleProfile van = new VehicleProfile("4", "Kastenwagen", 7.0, 2.3, 3.2, 7.5, 4.0, false, false, false, "lkw");
        assertEquals(23000, route(HANN_MUENDEN, WITZENHAUSEN, van).distance, 1);
    }

    @Test
    public void alternativesComeWhenAsked() throws Exception {
        List<Route> routes = routes(HANN_MUENDEN, WITZENHAUSEN, CAR, 2, "");
        // Two were asked for and two came back, the first route plus one other.
        assertEquals(2, routes.size());
        assertEquals(23000, routes.get(0).distance, 1);
        // the way over the A 7, the only other way at most half as dear again
        Route alt = routes.get(1);
        assertEquals(32000, alt.distance, 1);
        assertEquals(List.of("A7"), alt.roads);
        assertTrue(alt.duration > routes.get(0).duration);
        assertNotEquals(routes.get(0).shape, alt.shape);
        assertEquals(alt.points, RouteCodec.decodePolyline(alt.shape));
        // The request asks for as many alternates as the caller did.
        assertEquals(2, lastRequest().get("alternates").getAsInt());

        // none asked, none given; more than two asked, two asked
        assertEquals(1, routes(HANN_MUENDEN, WITZENHAUSEN, CAR, 0, "").size());
        routes(HANN_MUENDEN, WITZENHAUSEN, CAR, 5, "");
        assertEquals(2, lastRequest().get("alternates").getAsInt());
    }

    @Test
    public void avoidingTollsLeavesTheMotorway() throws Exception {
        Route withTolls = route(KASSEL, GOETTINGEN, TRUCK);
        assertEquals(List.of("A7"), withTolls.roads);

        Route noTolls = route(KASSEL, GOETTINGEN, TRUCK_NO_TOLLS);
        JsonObject options = lastRequest().getAsJsonObject("costing_options").getAsJsonObject("truck");
        // With the toll flag set, use_tolls is sent as 0.
        assertEquals(0.0, options.get("use_tolls").getAsDouble(), 0);
        // the B 3 through Hann. Münden: 52 km at 70 km/h
        assertEquals(52000, noTolls.distance, 1);
        assertEquals(2674.3, noTolls.duration, 0.1);
        assertEquals(List.of(), noTolls.roads);
        assertEquals(List.of("DEPART B 3", "ARRIVE "), maneuvers(noTolls));

        // the preference "mautfrei" does the same for a profile that takes tolls, and marks the route
        Route mautfrei = routes(KASSEL, GOETTINGEN, TRUCK, 0, "mautfrei").get(0);
        assertEquals(52000, mautfrei.distance, 1);
        assertEquals("mautfrei", mautfrei.variant);
    }

    @Test
    public void avoidingFerriesTakesTheBridge() throws Exception {
        // the Weser ferry at Veckerhagen is the quicker way to Hemeln
        Route ferry = route(KASSEL, HEMELN, CAR);
        assertEquals(20400, ferry.distance, 1);
        assertEquals(1140, ferry.duration, 0.01);
        assertEquals(List.of("DEPART L 3229", "FERRY Weserfähre Veckerhagen", "ARRIVE "), maneuvers(ferry));
        assertEquals("Nehmen Sie die Weserfähre Veckerhagen", ferry.steps.get(1).instruction);

        // The third boolean is set here, and the request shows use_ferry 0.
        VehicleProfile noFerries = new VehicleProfile("9", "Auto ohne Fähre", 4.5, 1.8, 1.5, 1.6, 0.9, false, false,
                true, "auto");
        Route around = route(KASSEL, HEMELN, noFerries);
        assertEquals(0.0, lastRequest().getAsJsonObject("costing_options").getAsJsonObject("auto")
                .get("use_ferry").getAsDouble(), 0);
        // over the A 7 and the bridge at Hann. Münden
        assertEquals(28000, around.distance, 1);
        assertEquals(List.of("DEPART A 7", "EXIT_RIGHT Lutterberger Straße", "BEAR_LEFT K 207", "ARRIVE "),
                maneuvers(around));
    }

    @Test
    public void anAvoidedPlaceIsAvoidedInItsDirectionOnly() throws Exception {
        // a point on the B 80 between Hann. Münden and Hedemünden, passed eastwards on the way to Witzenhausen
        GeoPoint onB80 = new GeoPoint(51.4042, 9.7090);
        // The overlay blocks the point for traffic heading 108 degrees, which is the way east, so
        // the route goes over the A 7 (32 km). A heading of -72, which is 108 minus 180, blocks
        // only the other direction and leaves the 23 km B 80.
        Route eastBlocked = client.fetchRoutes(HANN_MUENDEN, WITZENHAUSEN, CAR, 0, "", null, "through", null,
                List.of(new RouteOverlay(onB80, 108.0)), false, false).get(0);
        assertEquals(32000, eastBlocked.distance, 1);
        assertEquals(List.of("A7"), eastBlocked.roads);
        Route westBlocked = client.fetchRoutes(HANN_MUENDEN, WITZENHAUSEN, CAR, 0, "", null, "through", null,
                List.of(new RouteOverlay(onB80, -72.0)), false, false).get(0);
        assertEquals(23000, westBlocked.distance, 1);
    }

    @Test
    public void noRouteAndServerErrorsGiveTheAppsMessages() throws Exception {
        // the Werra bridge to Werleshausen carries 3.5 t: a car gets there, the 40 t truck does not
        assertEquals(23600, route(HANN_MUENDEN, WERLESHAUSEN, CAR).distance, 1);
        try {
            route(HANN_MUENDEN, WERLESHAUSEN, TRUCK);
            fail();
        } catch (NoRouteException e) {
            assertEquals("Keine LKW-taugliche Route gefunden (Maße/Gewicht prüfen)", e.getMessage());
        }
        // The stub answered the truck request with HTTP 400, which the client turns into
        // NoRouteException.
        assertEquals(400, ValhallaStub.requests().get(ValhallaStub.requests().size() - 1).status());

        // no road near the destination: Valhalla's message after "Routing:"
        try {
            // Catching NoRouteException first makes a misread "no road near" reply fail with a
            // clear message instead of passing.
            route(KASSEL, new GeoPoint(54.2, 7.9), TRUCK);
            fail();
        } catch (NoRouteException e) {
            fail("no road near a location is not a missing route");
        } catch (ConfigException e) {
            assertEquals("Routing: No suitable edges near location", e.getMessage());
        }

        // the overloaded server
        try {
            // This request near Fulda gets the stub's overload answer, which the client reports as
            // a retry message.
            route(FULDA, new GeoPoint(50.5450, 9.7150), TRUCK);
            fail();
        } catch (ConfigException e) {
            assertEquals("Routing-Server ausgelastet – bitte in einer Minute erneut versuchen", e.getMessage());
        }
    }

    @Test
    public void aBreakViaPointMakesTwoLegsWithAStopover() throws Exception {
        // Two alternatives are asked for, but a break via point gives one route, and the request
        // carries 0 alternates.
        List<Route> routes = client.fetchRoutes(KASSEL, GOETTINGEN, CAR, 2, "", WITZENHAUSEN, "break", null,
                List.of(), false, false);
        assertEquals(1, routes.size());
        Route r = routes.get(0);
        // B 451 to Witzenhausen, B 27 on to Göttingen
        assertEquals(53000, r.distance, 1);
        assertEquals(List.of("DEPART B 451", "WAYPOINT ", "DEPART B 27", "ARRIVE "), maneuvers(r));
        assertEquals("Zum Zwischenstopp fahren", r.steps.get(1).instruction);
        // The second leg's DEPART step starts at the shape point at Witzenhausen.
        near(WITZENHAUSEN, r.points.get(r.steps.get(2).startIndex));
        assertEquals(r.points, RouteCodec.decodePolyline(r.shape));
        assertEquals(0, lastRequest().get("alternates").getAsInt());

        // a through point keeps one leg
        Route through = client.fetchRoutes(KASSEL, GOETTINGEN, CAR, 0, "", WITZENHAUSEN, "through", null,
                List.of(), false, false).get(0);
        assertEquals(List.of("DEPART B 451", "TURN_LEFT B 27", "ARRIVE "), maneuvers(through));
        assertEquals("Links abbiegen auf B 27", through.steps.get(1).instruction);
        assertEquals(53000, through.distance, 1);
    }

    @Test
    public void costingOptionsComeFromTheProfile() throws Exception {
        route(KASSEL, GOETTINGEN, TRUCK);
        JsonObject request = lastRequest();
        assertEquals("truck", request.get("costing").getAsString());
        JsonObject truck = request.getAsJsonObject("costing_options").getAsJsonObject("truck");
        assertEquals(4.0, truck.get("height").getAsDouble(), 0);
        assertEquals(2.55, truck.get("width").getAsDouble(), 0);
        assertEquals(16.5, truck.get("length").getAsDouble(), 0);
        assertEquals(40.0, truck.get("weight").getAsDouble(), 0);
        assertEquals(11.5, truck.get("axle_load").getAsDouble(), 0);
        assertFalse(truck.get("hazmat").getAsBoolean());
        // With the toll and ferry flags off, these keys are left out instead of being sent with a
        // value.
        assertFalse(truck.has("use_tolls"));
        assertFalse(truck.has("use_ferry"));
        assertEquals("kilometers", request.getAsJsonObject("directions_options").get("units").getAsString());
        assertEquals("de-DE", request.getAsJsonObject("directions_options").get("language").getAsString());

        // a car sends only its height and width
        route(KASSEL, GOETTINGEN, CAR);
        JsonObject auto = lastRequest().getAsJsonObject("costing_options").getAsJsonObject("auto");
        assertEquals("auto", lastRequest().get("costing").getAsString());
        assertEquals(1.5, auto.get("height").getAsDouble(), 0);
        assertEquals(1.8, auto.get("width").getAsDouble(), 0);
        assertFalse(auto.has("weight"));

        // a motorcycle sends none; a motorhome up to 3.5 t is a car, a heavier one a truck
        route(KASSEL, GOETTINGEN, new VehicleProfile("5", "Motorrad", 2.2, 0.9, 1.3, 0.3, 0.2, false, false, true,
                "motorrad"));
        assertEquals("motorcycle", lastRequest().get("costing").getAsString());
        JsonObject moto = lastRequest().getAsJsonObject("costing_options").getAsJsonObject("motorcycle");
        assertEquals(0.0, moto.get("use_ferry").getAsDouble(), 0);
        assertEquals(1, moto.size());
        // A motorhome of 3.5 t is costed as a car and one of 7.5 t as a truck; a bus profile gives
        // bus.
        assertEquals("auto", new VehicleProfile("6", "WoMo", 7, 2.3, 3.1, 3.5, 2, false, false, false, "wohnmobil").toTruckType());
        assertEquals("truck", new VehicleProfile("7", "WoMo", 9, 2.5, 3.4, 7.5, 4, false, false, false, "wohnmobil").toTruckType());
        assertEquals("bus", new VehicleProfile("8", "Bus", 12, 2.55, 3.8, 18, 11.5, false, false, false, "bus").toTruckType());

        // preferences, the start heading and places to avoid in one direction
        client.fetchRoutes(KASSEL, GOETTINGEN, TRUCK, 1, "kuerzeste", null, "through", -90.0,
                List.of(new RouteOverlay(HANN_MUENDEN, 370.0)), true, false);
        request = lastRequest();
        truck = request.getAsJsonObject("costing_options").getAsJsonObject("truck");
        assertTrue(truck.get("shortest").getAsBoolean());
        // The first trailing flag turns on both ignore_restrictions and ignore_access.
        assertTrue(truck.get("ignore_restrictions").getAsBoolean());
        assertTrue(truck.get("ignore_access").getAsBoolean());
        JsonObject start = request.getAsJsonArray("locations").get(0).getAsJsonObject();
        // -90 is sent as 270, with a tolerance of 60, and the start becomes a break location.
        assertEquals(270.0, start.get("heading").getAsDouble(), 0);
        assertEquals(60, start.get("heading_tolerance").getAsInt());
        assertEquals("break", start.get("type").getAsString());
        JsonObject avoid = request.getAsJsonArray("exclude_locations").get(0).getAsJsonObject();
        // 370 is sent as 10; an avoided place gets tolerance 35 and radius 0.
        assertEquals(10.0, avoid.get("heading").getAsDouble(), 0);
        assertEquals(35, avoid.get("heading_tolerance").getAsInt());
        assertEquals(0, avoid.get("radius").getAsInt());

        // The "landstrasse" preference sends use_highways 0.05.
        routes(KASSEL, GOETTINGEN, TRUCK, 0, "landstrasse");
        assertEquals(0.05, lastRequest().getAsJsonObject("costing_options").getAsJsonObject("truck")
                .get("use_highways").getAsDouble(), 0);
    }

    @Test
    public void polylinesOfPrecisionSixDecodeAndEncode() {
        // Google's example polyline read at precision 6 gives its points a tenth as large
        List<GeoPoint> points = RouteCodec.decodePolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        assertEquals(List.of(new GeoPoint(3.85, -12.02), new GeoPoint(4.07, -12.095), new GeoPoint(4.3252, -12.6453)),
                points);
        // Encoding the decoded points gives back exactly the same string.
        assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", RouteCodec.encodePolyline(points));
        // Six-decimal points with negative latitude and longitude above 100 survive a round trip.
        List<GeoPoint> here = List.of(KASSEL, HANN_MUENDEN, new GeoPoint(-33.868820, 151.209296));
        assertEquals(here, RouteCodec.decodePolyline(RouteCodec.encodePolyline(here)));
        // an incomplete delta is not read and leaves the cursor where it was
        ShapeCursor cursor = new ShapeCursor();
        // A shape that ends in the middle of a delta returns null and leaves the cursor at 0.
        assertNull(RouteCodec.readDelta(cursor, "_"));
        assertEquals(0, cursor.position);
        // Only the first pair is complete, so decoding stops after that one point.
        assertEquals(List.of(new GeoPoint(3.85, -12.02)), RouteCodec.decodePolyline("_p~iF~ps|U_ulL"));
    }

    @Test
    public void motorwayRefsAreReadFromNamesAndInstructions() {
        // References are returned without the space ("A 7" becomes "A7") and in the order they
        // appear.
        assertEquals(List.of("A7"), RouteCodec.extractRoadRefs("Nehmen Sie die Auffahrt rechts auf die A 7"));
        assertEquals(List.of("A7", "A44"), RouteCodec.extractRoadRefs("A7 / A 44 Richtung Dortmund"));
        // A1234 has too many digits and B roads are not motorways, so nothing is found.
        assertEquals(List.of(), RouteCodec.extractRoadRefs("A1234 und B 3"));
    }

    @Test
    public void routeAlternativesAddTheVariantsThatDiffer() throws Exception {
        // With no via point, two alternatives and the final flag on, the search returns the A 7
        // route plus two variants, each slower in baseDuration and each with a shape unlike every
        // earlier one.
        List<Route> routes = run((scope, c) -> RouteAlternativesCoroutineKt.routeAlternatives(null, client, KASSEL,
                GOETTINGEN, TRUCK, null, List.of(), 2, true, c));
        assertEquals(3, routes.size());
        assertEquals(List.of("A7"), routes.get(0).roads);
        assertEquals(48000, routes.get(0).distance, 1);
        for (int i = 1; i < routes.size(); i++) {
            assertTrue(routes.get(i).baseDuration > routes.get(0).baseDuration);
            for (int j = 0; j < i; j++) {
                assertNotEquals(routes.get(j).shape, routes.get(i).shape);
            }
        }
        // the task form of the same search gives the same routes
        List<Route> task = run((scope, c) -> new AlternativeRouteTask(null, client, KASSEL, GOETTINGEN, TRUCK, null,
                List.of(), 2, true).run(c));
        // The task form is compared by toString, which covers the routes' content in order.
        assertEquals(routes.toString(), task.toString());
        // with a via point: one route, no alternatives
        List<Route> via = run((scope, c) -> new AlternativeRouteTask(WITZENHAUSEN, client, KASSEL, GOETTINGEN, CAR,
                null, List.of(), 2, true).run(c));
        assertEquals(1, via.size());
        assertEquals(53000, via.get(0).distance, 1);

        // no alternatives asked: the first route alone
        List<Route> one = run((scope, c) -> RouteAlternativesCoroutineKt.routeAlternatives(null, client, KASSEL,
                GOETTINGEN, TRUCK, null, List.of(), 0, true, c));
        assertEquals(1, one.size());
    }

    @Test
    public void withoutATruckRouteTheFallbackEndsWithoutTheRestrictions() throws Exception {
        // the 40 t truck cannot cross the 3.5 t bridge: the route is planned up to a point before
        // the end with the restrictions and the rest without them
        Route r = client.planRoute(HANN_MUENDEN, WERLESHAUSEN, TRUCK, null, List.of(), 10000.0, false);
        assertTrue(r != null);
        near(HANN_MUENDEN, r.points.get(0));
        near(WERLESHAUSEN, r.points.get(r.points.size() - 1));
        assertTrue(r.restrictedTail > 0);
        assertTrue(r.restrictedTail < r.distance);
        assertEquals("ARRIVE", r.steps.get(r.steps.size() - 1).maneuver);
    }
}
