package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.garlavia.stubs.OverpassStub;
import de.garlavia.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BlitzerData;
import unnamed.BlitzerDataLoader;
import unnamed.CameraService;
import unnamed.CameraSpot;
import unnamed.GeoPoint;
import unnamed.SpeedCameraSearchKt;

/** Fixed speed cameras near a point and along a route: the offline table and Overpass (stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SpeedCameraTest {

    /** Kassel, inside the offline table's tile t4_12_2 (48-52 N, 8-12 E). */
    private static final GeoPoint KASSEL = new GeoPoint(51.3127, 9.4797);
    /** Berlin, outside the offline table: the app asks Overpass. */
    private static final GeoPoint BERLIN = new GeoPoint(52.5200, 13.4050);

    private StubServer server;
    private Context context;
    private CameraService service;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        BlitzerDataLoader.cachedData = null;
        service = new CameraService(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T run(Function2<CoroutineScope, Continuation, Object> block) throws Exception {
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2) block);
    }

    private Pair<Integer, Integer> near(GeoPoint center) throws Exception {
        return run((scope, c) -> SpeedCameraSearchKt.speedCameraSearch(service, center, c));
    }

    private static Set<String> ids(List<CameraSpot> cameras) {
        Set<String> out = new TreeSet<>();
        for (CameraSpot c : cameras) {
            out.add(c.id + "@" + c.speed);
        }
        return out;
    }

    @Test
    public void camerasNearAPointComeFromTheOfflineTableWhereItCoversThePointElseFromOverpass() throws Exception {
        // Kassel: the three cameras of the table within 10 km, the two in Frankfurt not; Overpass is not asked
        assertEquals(Integer.valueOf(3), near(KASSEL).getFirst());
        assertTrue(OverpassStub.requests().isEmpty());
        // Berlin: Overpass' cameras within 10 km (Alexanderplatz, A 100), not the one 12 km away nor Potsdam
        assertEquals(Integer.valueOf(2), near(BERLIN).getFirst());
        assertEquals(1, OverpassStub.requests().size());
        assertTrue(OverpassStub.requests().get(0).query().contains("(around:10000,52.52000,13.40500)"));
        // without the standard report server (no licence) the reported cameras count 0
        assertEquals(Integer.valueOf(0), near(BERLIN).getSecond());
    }

    @Test
    public void camerasAlongARouteAreOverpassCamerasWithin80MetresWithTheirSpeed() {
        List<GeoPoint> route = List.of(new GeoPoint(52.5225, 13.4132), new GeoPoint(52.5100, 13.3700),
                new GeoPoint(52.4986, 13.3185));
        // "80 km/h" gives its digits
        assertEquals(Set.of("osm-400001@50", "osm-400002@80"), ids(service.fetchOsmCameras(route)));
    }

    @Test
    public void aLongRouteIsAskedIn400PointWindowsAndEachCameraComesOnce() {
        List<GeoPoint> route = new ArrayList<>();
        for (int i = 0; i < 1000; i++) {
            route.add(new GeoPoint(52.5219 + i * 0.000001, 13.4132));
        }
        // windows start at 0, 399 and 798
        assertEquals(Set.of("osm-400001@50"), ids(service.fetchOsmCameras(route)));
        assertEquals(3, OverpassStub.requests().size());
    }

    @Test
    public void theOfflineTableIsReadRowByRowIntoAGridAndItsTilesCover() {
        BlitzerData data = BlitzerDataLoader.INSTANCE.getData(context);
        // the comment line is skipped; id, position and speed of each row stay aligned
        assertEquals(5, data.ids.length);
        assertEquals(2471953101L, data.ids[0]);
        assertEquals(51.3161, data.lats[0], 1e-9);
        assertEquals(9.4852, data.lons[0], 1e-9);
        assertEquals(50, data.types[0]);
        assertEquals(Set.of("4:12:2"), data.loadedTiles);
        // 1/50 degree cells: row 2565 (51.3161 * 50 = 2565.8), column 474 (9.4852 * 50)
        assertEquals(0, data.grid.get((2565L << 32) | 474L)[0]);
        // the tile spans 48-52 N and 8-12 E
        assertTrue(data.covers(new GeoPoint(48.0, 11.99)));
        assertFalse(data.covers(new GeoPoint(52.0, 10.0)));
        assertFalse(data.covers(new GeoPoint(50.0, 12.0)));
        // read once
        assertTrue(data == BlitzerDataLoader.INSTANCE.getData(context));
    }
}
