/*
 * Tests CameraService against the report server stub. setUp sets German messages and stores the
 * report server's URL and token in the "cameras" preferences before building the service, so every
 * test reads them. The tests send and confirm reports, load the server's cameras for a Berlin box,
 * and map refused answers to German texts. They also choose between the own and the standard
 * server, keep local reports, and parse the servers' flags and lists. The last test drives the
 * answer to a camera ahead on a started MainActivity.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import de.garlavia.stubs.ReportServerStub;
import de.garlavia.stubs.StubServer;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import unnamed.CameraReportLambda;
import unnamed.CameraService;
import unnamed.CameraSpot;
import unnamed.ConfigException;
import unnamed.Credentials;
import unnamed.GeoPoint;
import unnamed.LanguageManager;
import unnamed.Report;
import unnamed.ReportResult;

/** Camera and hazard reports through CameraService against the report server stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CameraReportTest {

    private StubServer server;
    private Context context;
    private CameraService service;
    private ReportServerStub reports;
    private String url;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        LanguageManager.languageCode = "de";
        context = RuntimeEnvironment.getApplication();
        reports = ReportServerStub.current();
        // This is the report endpoint; the camera list is read from blitzer.php on the same path.
        url = server.baseUrl() + ReportServerStub.PATH + "/meldungen.php";
        context.getSharedPreferences("cameras", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", url).putString("serverToken", ReportServerStub.TOKEN).commit();
        service = new CameraService(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ReportResult send(String type, GeoPoint pos) {
        // Every report is sent with speed 50, road "A 7" and bearing 90, which later assertions
        // read back.
        return service.sendReport(service.getServerConfig(), type, pos, 50, "A 7", 90);
    }

    /** The server's cameras in Berlin by id, as "mobile/speed/official/type". */
    private Map<String, String> berlin(String scriptUrl) {
        // Each camera id maps to one combined string, so the whole result can be compared with a
        // single map.
        Map<String, String> out = new TreeMap<>();
        // The box 52.40–52.60 N, 13.30–13.60 E contains the report point 52.54, 13.50.
        for (CameraSpot c : service.loadCameras(scriptUrl, 52.40, 13.30, 52.60, 13.60)) {
            out.put(c.id, c.mobile + "/" + c.speed + "/" + c.official + "/" + c.type);
        }
        return out;
    }

    @Test
    public void aCameraReportReachesTheServerAndComesBackAsAMobileCamera() {
        ReportResult first = send("blitzer", new GeoPoint(52.5400, 13.5000));
        // The first report is accepted, with only the first flag set and no error text.
        assertEquals(new ReportResult(true, false, false, ""), first);
        JSONObject stored = reports.reports().get(0);
        assertEquals("A 7", stored.optString("road"));
        assertEquals(90, stored.optInt("bearing"));
        // a second report 60 m away is confirmed by the first
        assertEquals(new ReportResult(true, true, false, ""), send("blitzer", new GeoPoint(52.5405, 13.5004)));
        String id = stored.optString("id");
        // The server's id comes back with the prefix "bz-", as a mobile camera carrying the
        // reported speed 50.
        assertEquals("true/50/false/mobil", berlin(server.baseUrl() + ReportServerStub.PATH + "/blitzer.php?token="
                + ReportServerStub.TOKEN).get("bz-" + id));
    }

    @Test
    public void theServersCamerasAreFixedMobileOrHotspotsAndOutdatedChecksAreLeftOut() {
        Map<String, String> cameras = berlin(server.baseUrl() + ReportServerStub.PATH + "/blitzer.php?token="
                + ReportServerStub.TOKEN);
        // fest -> bf-, a hotspot and the check announced until later; yesterday's check and the
        // report of eight days ago are gone, and the removed OSM camera is no camera
        assertEquals(Map.of("bf-1", "false/50/false/null", "bz-3", "true/null/false/hotspot",
                "bz-4", "true/30/true/mobil"), cameras);
        // The removed OSM camera is still listed among the fixed ids.
        assertTrue(service.get_fixedIds().contains("osm-400003"));
    }

    @Test
    public void aDangerTypeTheOwnServerDoesNotKnowIsSentAgainAsGefahr() {
        assertTrue(send("glaette", new GeoPoint(52.4000, 13.3000)).getOk());
        // The server receives "gefahr" in place of "glaette".
        assertEquals("gefahr", reports.reports().get(0).optString("type"));
    }

    @Test
    public void refusedReportsShowTheServersTextOrTheTextForTheirStatus() {
        assertEquals(new ReportResult(false, false, false, "Unbekannte Meldungsart: polizei"),
                send("polizei", new GeoPoint(52.4000, 13.3000)));
        // The server refuses a wrong token with "Token ungültig", and that text is passed through
        // as the error.
        context.getSharedPreferences("cameras", Context.MODE_PRIVATE).edit().putString("serverToken", "alt").commit();
        assertEquals("Token ungültig", send("blitzer", new GeoPoint(52.4000, 13.3000)).getError());
        // a wrong address: the stub server's 404 page is no JSON
        ReportResult lost = service.sendReport(new Credentials(server.baseUrl() + "/melde/meldungen.php", true),
                "blitzer", new GeoPoint(52.4000, 13.3000), null, "", -1);
        assertEquals("Melde-Server nicht gefunden \u2013 Adresse pr\u00fcfen.", lost.getError());
        // In these cases errorMessage chooses by status alone: 403 gives the licence text, 429
        // asks for a wait, 503 reports a server problem with its code, and any other code gives a
        // plain error with it. The bodies "<html>" and "{}" do not change the text.
        assertEquals("Der Melde-Server hat die Meldung abgelehnt (Anmeldung/Lizenz pr\u00fcfen).", service.errorMessage(403, ""));
        assertEquals("Bitte kurz warten \u2013 zu viele Meldungen hintereinander.", service.errorMessage(429, "<html>"));
        assertEquals("Der Melde-Server hat ein Problem (503). Bitte sp\u00e4ter erneut versuchen.", service.errorMessage(503, ""));
        assertEquals("Fehler beim Melde-Server (418)", service.errorMessage(418, "{}"));
        // None of the refused attempts left a stored report.
        assertTrue(reports.reports().isEmpty());
    }

    @Test
    public void aConfirmationTheServerRefusesIsThrownWithItsText() {
        // confirmReport sends device and licence, not the own server's token
        try {
            // confirmReport throws where sendReport returns a result, and the ConfigException
            // carries the server's text.
            service.confirmReport(url, new GeoPoint(52.4000, 13.3000), 50, "", 0);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ConfigException);
            assertEquals("Token ungültig", e.getMessage());
        }
    }

    @Test
    public void theOwnServerWinsOverTheStandardOneWhichNeedsALicence() {
        // The own server comes from the preferences with true, a token query, and community mode
        // off. Without serverUrl there is no config, and the camera URL is empty.
        assertEquals(new Credentials(url, true), service.getServerConfig());
        assertEquals("&token=" + ReportServerStub.TOKEN, service.tokenQuery(service.getServerConfig()));
        assertFalse(service.isCommunityMode());
        context.getSharedPreferences("cameras", Context.MODE_PRIVATE).edit().remove("serverUrl").commit();
        assertNull(service.getServerConfig());
        assertEquals("", service.blitzerUrl());
    }

    @Test
    public void localReportsAreKeptAsAWholeAndABrokenListReadsEmpty() {
        Report r = new Report("local-1", "blitzer", new GeoPoint(52.4, 13.3), null, 1700000000000L, "B 96", true, -1);
        // Saved reports load back equal, and a local blitzer report turns into a camera that is
        // both mobile and official.
        service.saveLocalReports(List.of(r));
        assertEquals(List.of(r), service.loadLocalReports());
        List<CameraSpot> cams = service.toBlitzerCameras(service.loadLocalReports());
        assertTrue(cams.get(0).mobile && cams.get(0).official);
        context.getSharedPreferences("cameras", Context.MODE_PRIVATE).edit()
                .putString("local", "[{\"id\":\"a\",\"lat\":1,\"lon\":2,\"ts\":3},{\"id\":\"b\"}]").commit();
        assertTrue(service.loadLocalReports().isEmpty());
        context.getSharedPreferences("cameras", Context.MODE_PRIVATE).edit()
                .putString("local", "[{\"id\":\"a\",\"lat\":1,\"lon\":2,\"ts\":3}]").commit();
        // no type reads as "blitzer", no bearing as -1
        assertEquals(new Report("a", "blitzer", new GeoPoint(1, 2), null, 3, "", false, -1), service.loadLocalReports().get(0));
    }

    @Test
    public void serverFlagsAndListsAreReadInEveryFormTheServersSend() throws Exception {
        // optFlag yields 1101100: true, 1, "1" and "TRUE" count, while 0.5, "yes" and the missing
        // g do not.
        JSONObject flags = new JSONObject("{\"a\":true,\"b\":1,\"c\":0.5,\"d\":\"1\",\"e\":\"TRUE\",\"f\":\"yes\"}");
        StringBuilder read = new StringBuilder();
        for (String key : new String[]{"a", "b", "c", "d", "e", "f", "g"}) {
            read.append(service.optFlag(key, flags) ? '1' : '0');
        }
        assertEquals("1101100", read.toString());
        // A bare array with surrounding spaces gives 1 report, an object's "meldungen" array gives
        // 2, and an object without a list gives 0.
        assertEquals(1, service.parseReports(" [{\"id\":1}] ").length());
        assertEquals(2, service.parseReports("{\"meldungen\":[{},{}]}").length());
        assertEquals(0, service.parseReports("{\"ok\":true}").length());
    }

    /** The driver's answer on a camera ahead (CameraReportLambda type 0), as its buttons start it. */
    private static void answer(MainActivity main, CameraSpot camera, boolean confirmed) throws Exception {
        // Runs the lambda to completion, so the server call and the toast have happened by the
        // time answer returns.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) ->
                new CameraReportLambda(main, camera, confirmed, camera.location).invoke(scope, c));
    }

    @Test
    public void aCameraIsForgottenOnlyWhenTheServerConfirmsTheAnswerAndTheDriverIsThankedEitherWay() throws Exception {
        // Setup is marked done before MainActivity is built.
        context.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GeoPoint at = new GeoPoint(52.5400, 13.5000);
        CameraSpot camera = new CameraSpot("bz-9", at, 50, true, 0L, false, "mobil", "9", false);
        // The camera is put in speedCameras so the test can see whether an answer removes it.
        main.speedCameras.put(camera.id, camera);

        // "gone" sends nothing in this version
        answer(main, camera, false);
        assertTrue(reports.reports().isEmpty());
        assertTrue(main.speedCameras.containsKey("bz-9"));
        assertEquals("Danke für die Rückmeldung", ShadowToast.getTextOfLatestToast());

        // a confirmation the server refuses (wrong token) keeps it
        context.getSharedPreferences("cameras", Context.MODE_PRIVATE).edit().putString("serverToken", "x").commit();
        answer(main, camera, true);
        assertTrue(main.speedCameras.containsKey("bz-9"));

        // the first confirmation is stored, a second one is confirmed by it and the camera is forgotten
        context.getSharedPreferences("cameras", Context.MODE_PRIVATE).edit().putString("serverToken", ReportServerStub.TOKEN).commit();
        answer(main, camera, true);
        assertEquals("blitzer", reports.reports().get(0).optString("type"));
        assertTrue(main.speedCameras.containsKey("bz-9"));
        answer(main, camera, true);
        assertFalse(main.speedCameras.containsKey("bz-9"));
        assertEquals("Danke für die Rückmeldung", ShadowToast.getTextOfLatestToast());
    }
}
