/*
 * Checks ParkingSearch.load against the stub server's Overpass mirrors in four cases: a search
 * around one position when the route is empty, a search along a route when one is given, the
 * fallback from a failing mirror to the next, and the list dialog the main screen shows. Each test
 * starts a fresh stub, whose request log shows which query and which mirrors were used.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.garlavia.stubs.OverpassStub;
import de.garlavia.stubs.StubServer;

import java.io.IOException;
import java.util.List;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.GeoPoint;
import unnamed.ParkingSearch;
import unnamed.ParkingSpot;
import unnamed.ParkingType;

/** Truck parking search: OSM parking places around a position or along the route, nearest first. */
@RunWith(RobolectricTestRunner.class)
public class ParkingSearchTest {
    /**
     * A point north of Kassel, used as the search centre that the results are ordered from.
     */
    private static final GeoPoint KASSEL_NORD = new GeoPoint(51.3650, 9.4930);

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void parkingAroundAPositionIsNearestFirstWithNeighboursMerged() {
        // An empty route makes load search around the position alone; the call blocks the test
        // thread until the answer is parsed.
        List<ParkingSpot> spots = ParkingSearch.INSTANCE.load(List.of(), KASSEL_NORD);
        // the rest area takes the truck spaces of the parking 170 m away; Göttingen is past 25 km
        assertEquals(List.of(
                        new ParkingSpot(new GeoPoint(51.3625, 9.4920), "Rastplatz Kassel-Nord", ParkingType.REST_AREA, 40,
                                true, false, false, null, 0.0, null),
                        new ParkingSpot(new GeoPoint(51.39, 9.585), "Autohof Lutterberg", ParkingType.TRUCK_STOP, 120,
                                false, true, true, true, 0.0, null)),
                spots);
        assertEquals("Rastplatz", spots.get(0).getKindLabel());
        // The position is written with five decimals inside a 25000 m around filter.
        assertTrue(OverpassStub.requests().get(0).query().contains("around:25000,51.36500,9.49300"));
    }

    @Test
    public void alongTheRouteSpotsNearItAreFoundWithoutPrivateAndNoTruckOnes() {
        List<GeoPoint> route = List.of(new GeoPoint(51.36, 9.49), new GeoPoint(51.39, 9.58),
                new GeoPoint(51.45, 9.72), new GeoPoint(51.497, 9.872));
        // Spots tagged private or barred to trucks are left out, so three remain.
        List<ParkingSpot> spots = ParkingSearch.INSTANCE.load(route, route.get(0));
        assertEquals(3, spots.size());
        // the parking (its way's centre) is nearer than the rest area and keeps its own place and kind
        assertEquals(new ParkingSpot(new GeoPoint((51.36 + 51.362) / 2, (9.49 + 9.493) / 2), "Parkplatz Kassel-Nord", ParkingType.TRUCK_PARKING, 40,
                false, false, false, null, 0.0, null), spots.get(0));
        assertEquals(new ParkingSpot(new GeoPoint((51.497 + 51.499) / 2, (9.87 + 9.874) / 2), "Rasthof Göttingen", ParkingType.SERVICES, 60,
                false, false, true, false, 0.0, null), spots.get(2));
        // A route turns the filter into around:1200 over all of the route's points, written as the
        // doubles were given rather than with five decimals.
        assertTrue(OverpassStub.requests().get(0).query().contains("around:1200,51.36,9.49,51.39,9.58,51.45,9.72,51.497,9.872"));
    }

    @Test
    public void theNextMirrorAnswersWhenTheFirstFailsAndNoMirrorIsAnError() {
        // For this point the first mirror answers 504, and the next mirror's answer holds one
        // unnamed truck parking spot.
        List<ParkingSpot> spots = ParkingSearch.INSTANCE.load(List.of(), new GeoPoint(50.12, 8.68));
        assertEquals(List.of(new ParkingSpot(new GeoPoint(50.12, 8.68), "", ParkingType.TRUCK_PARKING, null,
                false, false, false, null, 0.0, null)), spots);
        // The log holds exactly two requests in order, so the second mirror was asked after the
        // first failed and no further mirror followed.
        assertEquals(List.of("overpass-api.de:504", "overpass.kumi.systems:200"),
                OverpassStub.requests().stream().map(r -> r.mirror() + ":" + r.status()).toList());
        server.stop();
        // With the stub stopped no mirror connects, and load throws an IOException instead of
        // returning an empty list.
        assertThrows(IOException.class, () -> ParkingSearch.INSTANCE.load(List.of(), KASSEL_NORD));
    }

    @Test
    public void theMainScreensParkingSearchListsTheSpotsNearestFirst() throws Exception {
        // Marks setup as done in the "settings" preferences before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search runs from this position, set directly on the activity.
        main.currentPosition = KASSEL_NORD;
        main.searchTruckParking();
        // The result reaches the screen asynchronously, so this polls up to 50 times, 100 ms
        // apart, running queued main-thread work each round until an AlertDialog appears.
        for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Each item shows distance, name, kind label, truck spaces and facilities; the rest area
        // lies 300 m from the position.
        assertEquals("🅿 300 m · Rastplatz Kassel-Nord (Rastplatz)\n     40 LKW-Plätze · WC", dialog.getListView().getAdapter().getItem(0));
    }
}
