/*
 * Covers the navi link between this device and companies through the tasks ApiClient runs.
 * NaviSyncTask with 0 as its last argument registers the device and returns its navi id; with 1 it
 * returns the link list. NaviLinkAnswerTask answers a request. Order, status, image and tracking
 * calls reach either the linked company or the own dispatch, depending on the active link. Each
 * test registers the vehicle with DispatchServerStub, connects an ApiClient and puts the navi
 * server's address into Account's cached LicenseConfig. Kotlin suspend tasks are run to completion
 * with runBlocking.
 */
package de.garlavia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

import unnamed.Account;
import unnamed.ApiClient;
import unnamed.CompanyItem;
import unnamed.ConfigException;
import unnamed.ConnectCompanyTask;
import unnamed.GeoPoint;
import unnamed.LanguageManager;
import unnamed.LicenseConfig;
import unnamed.NaviLinkAnswerTask;
import unnamed.NaviOrderWorkerKt;
import unnamed.NaviSyncTask;
import unnamed.Order;
import unnamed.OrderStatusTask;

/** The navi link to companies and the company connection, against the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NaviTest {

    private StubServer server;
    /**
     * The dispatch side of the StubServer. Tests add vehicles, links, orders and images to it and
     * read back the devices, links, statuses and tracking it received.
     */
    private DispatchServerStub dispatch;
    private ApiClient api;

    @Before
    public void startServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        dispatch = DispatchServerStub.current();
        // The vehicle is added with the same value that connect uses below, so the login succeeds.
        dispatch.addVehicle(ApiClientTest.PLATE, "geheim");
        // Account is a single shared instance, so its context and cached config are set for every
        // test, and the config is cleared again in stopServer.
        Account.INSTANCE.initContext(context);
        // The navi server sits below the licence server's address, pointed here at the stand-in.
        Account.INSTANCE.setCachedConfig(new LicenseConfig(server.baseUrl() + DispatchServerStub.PATH, "", ""));
        api = ApiClientTest.connect(context, server, "geheim");
    }

    @After
    public void stopServer() {
        // Clearing keeps this test's server address out of the next test.
        Account.INSTANCE.setCachedConfig(null);
        server.stop();
    }

    private static Object run(Function2 task) throws Exception {
        // Blocks the calling thread until the suspend block finishes and returns its result.
        // Exceptions thrown by a task, such as ConfigException, come out of this call, which is
        // how the tests check refusals.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, task);
    }

    private Object answer(CompanyItem request, boolean accept, boolean activate) throws Exception {
        NaviLinkAnswerTask task = new NaviLinkAnswerTask(api, request, accept, activate);
        // The task's run is a suspend function, so the continuation runBlocking supplies is passed
        // to it by hand.
        return run((Function2) (scope, continuation) -> task.run((Continuation) continuation));
    }

    @SuppressWarnings("unchecked")
    private List<CompanyItem> links() throws Exception {
        // NaviSyncTask itself serves as the coroutine block. The last argument 1 asks for the link
        // list.
        return (List<CompanyItem>) run(new NaviSyncTask(api, null, 1));
    }

    /** Registers this device and lets a company ask for a link; gives the link list. */
    private List<CompanyItem> requested(String company) throws Exception {
        // Registering first gives the navi id that the dispatch addresses its request to.
        String naviId = (String) run(new NaviSyncTask(api, null, 0));
        dispatch.requestLink(naviId, company, "HH-X 1", "Touren Nord");
        return links();
    }

    @Test
    public void acceptingALinkMakesItTheActiveOne() throws Exception {
        String naviId = (String) run(new NaviSyncTask(api, null, 0));
        assertEquals(api.getNaviId(), naviId);
        assertEquals(ApiClientTest.PLATE, dispatch.device(naviId).getString("plate"));
        long id = dispatch.requestLink(naviId, "Spedition Süd", "HH-X 1", "Touren Nord");
        List<CompanyItem> links = links();
        assertEquals("pending", links.get(0).status);
        // 0 stands for no active link, while the request is still pending.
        assertEquals(0, api.getActiveLink());

        // Accepted and activated, which is the only combination that sets the active link; see
        // onlyAnAcceptedAndActivatedLinkBecomesActive.
        answer(links.get(0), true, true);

        assertEquals("active", dispatch.link(id).getString("status"));
        assertEquals(id, api.getActiveLink());
        assertEquals("Spedition Süd", api.secondary.getString("activeLinkCompany", null));
        assertEquals(1, api.secondary.getInt("naviActive", 0));
        // The company now tracks the truck, so the own dispatch's tracking is switched off.
        assertEquals("aus", dispatch.tracking().get(0).getString("state"));
    }

    @Test
    public void ordersOfTheLinkedCompanyGoThroughTheNaviServer() throws Exception {
        CompanyItem request = requested("Spedition Süd").get(0);
        // A second request that stays pending, so its order W1 must not be listed.
        long pending = dispatch.requestLink(api.getNaviId(), "Spedition West", "HH-X 1", "");
        answer(request, true, true);
        dispatch.addLinkOrder(request.id, new JSONObject().put("id", "S7").put("status", "neu").put("city", "Kiel"));
        dispatch.addLinkOrder(pending, new JSONObject().put("id", "W1"));
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A1").put("status", "neu"));
        dispatch.addImage("S7", "bild".getBytes(StandardCharsets.UTF_8));

        // Only the active link's order S7 comes back. W1 belongs to the pending link and A1 to the
        // own dispatch, hence length 1.
        JSONArray naviOrders = new JSONObject(api.requestServer("GET", "navi_orders", null, true)).getJSONArray("orders");
        assertEquals(1, naviOrders.length());
        Order order = ApiClient.Companion.parseOrder(api, naviOrders.getJSONObject(0));
        assertEquals("Kiel", order.city);
        assertEquals("Spedition Süd", naviOrders.getJSONObject(0).getString("company"));
        // The order list stores which orders came from linked companies.
        api.secondary.edit().putStringSet("naviOrders", Collections.singleton(order.id)).commit();

        // S7 is in the stored navi order set, so its status goes to the navi server together with
        // the position. A1 is not, so its status goes to the own dispatch.
        run(new OrderStatusTask(api, "S7", "angekommen", "", new GeoPoint(53.5, 10.0), null));
        run(new OrderStatusTask(api, "A1", "erledigt", "", null, null));
        NaviOrderWorkerKt.syncTracking(api, "live");

        assertEquals("angekommen", dispatch.order("S7").getString("status"));
        // The first recorded status is S7's, sent under this device's navi id with longitude 10.0.
        assertEquals(api.getNaviId(), dispatch.statuses().get(0).getString("navi_id"));
        assertEquals(10.0, dispatch.statuses().get(0).getDouble("lon"), 0.0);
        assertEquals("erledigt", dispatch.order("A1").getString("status"));
        assertArrayEquals("bild".getBytes(StandardCharsets.UTF_8), NaviOrderWorkerKt.fetchOrderImage(api, "S7"));
        // Linked and live: only the company hears the state.
        JSONObject last = dispatch.tracking().get(dispatch.tracking().size() - 1);
        assertEquals("live", last.getString("state"));
        assertEquals(api.getNaviId(), last.getString("navi_id"));
        // The sync keeps the app's link state as the server has it.
        links();
        assertEquals(request.id, api.getActiveLink());
    }

    @Test
    public void registrationKeepsTheStoredIdWhenItCannotAsk() throws Exception {
        // An empty server address means the registration cannot ask. With nothing stored yet, the
        // result is "".
        Account.INSTANCE.setCachedConfig(new LicenseConfig("", "", ""));
        assertEquals("", run(new NaviSyncTask(api, null, 0)));
        Account.INSTANCE.setCachedConfig(new LicenseConfig(server.baseUrl() + DispatchServerStub.PATH, "", ""));
        String naviId = (String) run(new NaviSyncTask(api, null, 0));
        String key = api.getNaviKey();
        // A known device is answered without a key; its stored key stays.
        assertEquals(naviId, run(new NaviSyncTask(api, null, 0)));
        assertEquals(key, api.getNaviKey());
        // A refused registration leaves id and key as they are.
        api.secondary.edit().putString("naviKey", "falsch").commit();
        assertEquals(naviId, run(new NaviSyncTask(api, null, 0)));
        assertEquals("falsch", api.getNaviKey());
    }

    @Test
    public void linkSyncNeedsIdAndKey() throws Exception {
        // Without a navi id, the link sync returns an empty list and leaves the stored active
        // link, 4, as it was.
        api.setActiveLink(4);
        assertTrue(links().isEmpty());
        assertEquals(4, api.getActiveLink());
        run(new NaviSyncTask(api, null, 0));
        // With a registered id but a wrong key, the server refuses, and the task throws
        // ConfigException carrying the refusal message.
        api.secondary.edit().putString("naviKey", "falsch").commit();
        try {
            links();
            fail();
        } catch (ConfigException e) {
            assertEquals("Zugang abgelehnt", e.getMessage());
        }
    }

    @Test
    public void onlyAnAcceptedAndActivatedLinkBecomesActive() throws Exception {
        requested("Spedition Süd");
        dispatch.requestLink(api.getNaviId(), "Spedition West", "HH-X 1", "");
        List<CompanyItem> links = links();
        // The first request is declined; the second is accepted but not activated.
        answer(links.get(0), false, true);
        answer(links.get(1), true, false);
        assertEquals("declined", dispatch.link(links.get(0).id).getString("status"));
        assertEquals(0, api.getActiveLink());
        // The refresh after each answer counts the active links.
        assertEquals(1, api.secondary.getInt("naviActive", 0));
        // The declined link no longer appears; only the accepted one is listed.
        assertEquals(1, links().size());
        try {
            // links still holds the list from before the answers, so this answers the already
            // declined request, which the server no longer has open.
            answer(links.get(0), true, true);
            fail();
        } catch (ConfigException e) {
            assertEquals("Keine offene Anfrage", e.getMessage());
        }
    }

    @Test
    public void orderImageOnlyWhereTheServerHasOne() throws Exception {
        // A1 exists without an image and A2 has one. Fetching A1's image fails with the HTTP
        // status in the message.
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A1"));
        dispatch.addImage("A2", "bild".getBytes(StandardCharsets.UTF_8));
        try {
            NaviOrderWorkerKt.fetchOrderImage(api, "A1");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ConfigException);
            assertEquals("Auftragsbild nicht verfügbar (404)", e.getMessage());
        }
        // Unlinked: the own dispatch hears the tracking state, even "live".
        NaviOrderWorkerKt.syncTracking(api, "live");
        assertEquals(ApiClientTest.PLATE, dispatch.tracking().get(0).getString("plate"));
        // Without an active link, the entry carries the plate and no navi_id.
        assertFalse(dispatch.tracking().get(0).has("navi_id"));
    }
}
