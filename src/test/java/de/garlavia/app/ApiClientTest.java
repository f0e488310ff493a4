/*
 * Exercises ApiClient against the dispatch server stub. Before each test the server starts and two
 * vehicles are registered, each with its own access code. connect() stores the app's dispatch
 * settings, so a new ApiClient talks to that server. The tests load and parse orders, check the
 * German messages for refused and failed requests, the tracking switch, the missing built-in
 * navigation server, and which fields a position upload carries.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import de.garlavia.stubs.DispatchServerStub;
import de.garlavia.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.ConfigException;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

import unnamed.GeoPoint;
import unnamed.Order;
import unnamed.PositionUploadTask;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * The plate contains a space, which loadOrders turns into '+' for the query.
     */
    static final String PLATE = "B-GL 100";

    private StubServer server;
    private DispatchServerStub dispatch;

    /** Points the app's dispatch settings (as the orders screen's credentials dialog stores them) at the stand-in. */
    static ApiClient connect(Context context, StubServer server, String token) {
        // commit() writes synchronously, so url, plate, token and driver are stored before the
        // ApiClient below is created.
        context.getSharedPreferences("dispatch", Context.MODE_PRIVATE).edit()
                .putString("url", server.baseUrl() + DispatchServerStub.PATH).putString("plate", PLATE)
                .putString("token", token).putString("driver", "Jan").commit();
        return new ApiClient(context, 7);
    }

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        dispatch = DispatchServerStub.current();
        // A second vehicle with a different code lets the tests show that orders and answers are
        // tied to the plate.
        dispatch.addVehicle(PLATE, "geheim");
        dispatch.addVehicle("HH-X 1", "anders");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static List<Order> loadOrders(ApiClient api) throws Exception {
        // The plate "B-GL 100" goes into the query as "B-GL+100"; each object in the answer's
        // "orders" array is then parsed one at a time through parseOrder.
        JSONArray array = new JSONObject(api.requestApi("GET", "orders&plate=" + PLATE.replace(" ", "+"), null)).getJSONArray("orders");
        List<Order> orders = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            orders.add(ApiClient.Companion.parseOrder(api, array.getJSONObject(i)));
        }
        return orders;
    }

    @Test
    public void loadsTheOrdersTheServerHoldsForThePlate() throws Exception {
        // The fields are chosen to hit the parser's edge cases: a non-numeric lon, has_image given
        // as 1, a dwell of 5000 minutes, a JSON null note, and no type, country or status.
        dispatch.addOrder(PLATE, new JSONObject().put("id", "A1").put("customer", "Müller GmbH").put("street", "Hafenstr. 3")
                .put("zip", "28197").put("city", "Bremen").put("lat", 53.08).put("lon", "x").put("has_image", 1)
                .put("dwell_min", 5000).put("tour_seq", 2).put("note", JSONObject.NULL));
        dispatch.addOrder(PLATE, new JSONObject().put("id", "A2").put("type", "abholung").put("status", "erledigt").put("city", "Hamburg"));
        // This order belongs to the other plate and must not appear, which leaves two orders.
        dispatch.addOrder("HH-X 1", new JSONObject().put("id", "B1"));
        ApiClient api = connect(RuntimeEnvironment.getApplication(), server, "geheim");
        assertTrue(api.isConfigured());

        List<Order> orders = loadOrders(api);

        assertEquals(2, orders.size());
        Order first = orders.get(0);
        assertEquals("Müller GmbH", first.customer);
        assertEquals("Hafenstr. 3, 28197 Bremen", first.formatAddress());
        assertEquals("zustellung", first.type);
        assertEquals("DE", first.country);
        assertEquals("neu", first.status);
        assertEquals("", first.note);
        assertNull(first.lon);
        // With lon unreadable there are no coordinates, yet hasLocation is still expected to be
        // true.
        assertNull(first.getCoordinates());
        assertTrue(first.hasLocation());
        assertTrue(first.hasImage);
        // The 5000-minute dwell comes back capped at 1440.
        assertEquals(1440, first.dwellMin);
        assertEquals(2, first.seq);
        assertTrue(first.isOpen());
        assertEquals("A2", orders.get(1).id);
        assertFalse(orders.get(1).isOpen());
    }

    @Test
    public void refusedCodeGivesTheAppsMessage() {
        // The server refuses the wrong code, and requestApi throws a ConfigException that carries
        // the app's own message rather than the server's.
        ApiClient api = connect(RuntimeEnvironment.getApplication(), server, "falsch");
        try {
            api.requestApi("GET", "orders&plate=x", null);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ConfigException);
            assertEquals("Spedition: Zugangscode oder Kennzeichen nicht freigegeben", e.getMessage());
        }
    }

    @Test
    public void otherServerErrorsCarryCodeAndServerText() throws Exception {
        ApiClient api = connect(RuntimeEnvironment.getApplication(), server, "geheim");
        try {
            // An unknown order id gives status 400, and the message joins the code with the
            // server's text.
            api.requestApi("POST", "status", new JSONObject().put("order_id", "nix").put("status", "erledigt").toString());
            fail();
        } catch (ConfigException e) {
            assertEquals("Spedition: Fehler 400 Auftrag unbekannt", e.getMessage());
        }
        try {
            // An unknown action gets its own message about a wrong server address.
            api.requestApi("GET", "gibtsnicht", null);
            fail();
        } catch (ConfigException e) {
            assertEquals("Spedition: Server-Adresse falsch", e.getMessage());
        }
    }

    @Test
    public void trackingIsSwitchedOffOnlyWhenALinkStarts() throws Exception {
        ApiClient api = connect(RuntimeEnvironment.getApplication(), server, "geheim");
        // Two non-zero links followed by 0 leave exactly one tracking record, for the plate with
        // state "aus", and the active link ends at 0.
        ApiClient.Companion.updateTracking(api, 5, "Spedition Nord");
        ApiClient.Companion.updateTracking(api, 6, "Spedition Nord");
        ApiClient.Companion.updateTracking(api, 0, "");

        assertEquals(1, dispatch.tracking().size());
        assertEquals(PLATE, dispatch.tracking().get(0).getString("plate"));
        assertEquals("aus", dispatch.tracking().get(0).getString("state"));
        assertEquals(0, api.getActiveLink());
    }

    @Test
    public void naviServerRequestFailsWhenNoServerIsBuiltIn() {
        ApiClient api = connect(RuntimeEnvironment.getApplication(), server, "geheim");
        try {
            // Fails with a German message about the missing built-in server, even though dispatch
            // settings exist.
            api.requestServer("GET", "navi_orders", null, true);
            fail();
        } catch (Exception e) {
            assertEquals("Kein Spedinavi-Server eingebaut", e.getMessage());
        }
    }

    private static void upload(ApiClient api, String orderId, GeoPoint destination) throws Exception {
        // Runs the upload coroutine to completion on this thread; the position 53.55, 9.99, speed
        // 72 and eta 1200 are the values the assertions read back.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (Function2) new PositionUploadTask(api, new GeoPoint(53.55, 9.99), 72, 180, 1200L, orderId, destination, null));
    }

    @Test
    public void positionReachesTheServerWithItsDestinationOnlyForAnOrder() throws Exception {
        ApiClient api = connect(RuntimeEnvironment.getApplication(), server, "geheim");
        upload(api, "A1", new GeoPoint(53.08, 8.8));
        JSONObject position = dispatch.position(PLATE);
        assertEquals(53.55, position.getDouble("lat"), 0.0);
        assertEquals(72, position.getInt("speed"));
        assertEquals(1200L, position.getLong("eta"));
        assertEquals("A1", position.getString("order_id"));
        assertEquals(8.8, position.getDouble("dest_lon"), 0.0);

        // Without an order id, neither order_id nor the destination is sent.
        upload(api, null, new GeoPoint(53.08, 8.8));
        assertFalse(dispatch.position(PLATE).has("dest_lat"));
        assertFalse(dispatch.position(PLATE).has("order_id"));

        // Once an active link is set, order_id is left out even when an order is given.
        api.setActiveLink(3);
        upload(api, "A1", null);
        assertFalse(dispatch.position(PLATE).has("order_id"));
    }
}
