/*
 * Robolectric tests that drive MainActivity's voice control end to end. A test taps the button
 * labelled "🎤 Sprache", or asks a yes/no question through speakInstruction, and then hands a
 * recognition result to the newest shadow SpeechRecognizer through say(). The assertions check
 * routes, stored settings, the last spoken TTS text, toasts, dialogs and reports that reach
 * ReportServerStub. setUp starts a StubServer, switches to German, marks setup as done, resets
 * static caches and grants the microphone permission, and tearDown stops the server again. mapAt
 * and routed build a map screen with speech ready and a GPS fix, and routed also plans Kassel to
 * Göttingen.
 */
package de.garlavia.app;

import static de.garlavia.app.PodActivityTest.waitUntil;

import static de.garlavia.app.MainScreenTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import de.garlavia.stubs.ReportServerStub;
import de.garlavia.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.DriveTimeManager;
import unnamed.FavoriteCustomer;
import unnamed.FuelStations;
import unnamed.GeoPoint;
import unnamed.Route;
import unnamed.LanguageManager;
import unnamed.Order;
import unnamed.VoiceMode;
import unnamed.VoiceResultHandler;

/** Voice control: the voice button's speech recognizer, the commands it carries out, yes/no answers, the speech rate setting. */
@RunWith(RobolectricTestRunner.class)
public class VoiceControlTest {

    /**
     * Started again for each test and stopped in tearDown; tests that need the report server build
     * its URL from baseUrl().
     */
    private StubServer server;
    /**
     * Application context whose "settings" and "cameras" preferences the tests write before
     * building an activity and read back afterwards.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Started before any activity is built, so requests made while the activity sets up find
        // the server running.
        server = StubServer.start();
        // German phrases and German expected texts only match while the language code is "de".
        LanguageManager.languageCode = "de";
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the activity built later in the test already sees
        // setupDone.
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        // Static state can outlive a single test, so the drive-time preferences and the
        // fuel-station cache are reset here and an earlier test's values are not reused.
        DriveTimeManager.prefs = null;
        FuelStations.INSTANCE.getCache().clear();
        // With the microphone granted by default, a tap on the voice button starts listening at
        // once; the permission test takes the grant away again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The latest recognizer hears the text. */
    private static void say(String text) {
        // The result list holds exactly one candidate, the given text.
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        // Goes to the newest recognizer, so the voice button or a yes/no question must have
        // created one before the call.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        // Runs the work that handling the result posted to the main thread, so the assertions that
        // follow see its effects.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void navigateToACityMakesItTheDestination() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(main.getWindow().getDecorView(), "🎤 Sprache").performClick();
        say("Navigiere nach Kassel");
        // The destination is resolved asynchronously, so the test polls until a route exists.
        waitUntil(() -> main.activeRoute != null);
        // The resolved city is labelled with its postal code.
        assertEquals("34117 Kassel", main.activeRoute.target.getLabel());
        assertEquals(51.3127, main.activeRoute.target.getCoord().lat, 1e-6);
    }

    @Test
    public void yesToTheNextOrderStartsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Order order = new Order("A7", "zustellung", "", "Bäckerei Nord", "", "", "Kiel", "DE", 54.32, 10.13, "", "", "", "", "", "neu",
                0L, false, 0, 0, 0);
        // The handler carries the order, and running the looper afterwards switches the activity
        // into yes/no mode.
        main.speakInstruction("Soll ich dorthin navigieren? Sag ja oder nein.", new VoiceResultHandler(main, 2, order));
        ShadowLooper.idleMainLooper();
        assertEquals(VoiceMode.YES_NO, main.voiceMode);
        say("ja bitte");
        // An accepted "ja bitte" clears the pending command, starts a route for the order's id and
        // makes that order the dispatch's active one.
        assertNull(main.activeCommand);
        assertEquals("A7", main.activeRoute.orderId);
        assertEquals("A7", main.getDispatch().getActive());
    }

    @Test
    public void navigateToACustomerDrivesToTheSavedCustomer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A saved customer is matched by its name, and its id "k7" becomes the route's orderId.
        main.getCustomers().saveCustomer(new FavoriteCustomer("k7", "Spedition Kraus", "Hafenstraße 3", "34117", "Kassel", "Rampe 2", 51.3201, 9.4902));
        find(main.getWindow().getDecorView(), "🎤 Sprache").performClick();
        say("Navigiere nach Spedition Kraus");
        waitUntil(() -> main.activeRoute != null);
        assertEquals("Spedition Kraus", main.activeRoute.target.getLabel());
        assertEquals("k7", main.activeRoute.orderId);
        assertEquals("Spedition Kraus", main.destinationName);
    }

    @Test
    public void aNewCustomerWithOnlyItsCityIsDrivenToByVoiceInsteadOfTheRouteShown() throws Exception {
        MainActivity main = routed();
        // The customer has only a city and no street; the helper returns the new customer's id for
        // the guidance check.
        String id = CustomerBookTest.newCustomer(main, "Obsthof Lengemann", "Witzenhausen");
        command(main, "Navi, fahr mich zu Obsthof Lengemann");
        NavigationTest.guidedTo(main, "Obsthof Lengemann", id);
    }

    @Test
    public void theVoiceButtonExplainsAndAsksForTheMicrophoneAndOnceGrantedListensAtOnce() throws Exception {
        // The permission is denied before the activity is built, so the first tap has to go
        // through the explanation dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = mapAt(RoutingTest.KASSEL);
        View voiceButton = find(main.getWindow().getDecorView(), "🎤 Sprache");
        voiceButton.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(main.getVoiceControl().listening);
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the explanation is what triggers the system permission request read back
        // below.
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 0 is PackageManager.PERMISSION_GRANTED, so this reports the grant, and the test expects
        // listening to start without another tap.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        assertTrue(main.getVoiceControl().listening);

        main.stopVoiceControl();
        // Once the permission is granted, a tap listens straight away: the latest dialog is still
        // the earlier explanation, so no new one was shown.
        voiceButton.performClick();
        assertTrue(main.getVoiceControl().listening);
        assertEquals(explanation, ShadowDialog.getLatestDialog());
    }

    private static final GeoPoint BERLIN = new GeoPoint(52.52, 13.405);

    /** The map screen with the voice ready and a GPS fix at the point (fuel prices with a Tankerkönig key). */
    private MainActivity mapAt(GeoPoint at) throws Exception {
        // Fuel prices are only fetched when a Tankerkönig key is stored.
        app.getSharedPreferences("settings", 0).edit().putString("tankerkoenigKey", "00000000-1111-2222-3333-444444444444").commit();
        // The shadow TTS only accepts German if that locale is registered as available.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        MainActivity main = MapClicksTest.openMap();
        // The shadow engine does not call its init listener on its own, so success is reported by
        // hand before anything is spoken.
        shadowOf(main.getVoice().tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        NavigationTest.fix(main, at, 0, System.currentTimeMillis());
        return main;
    }

    /** The map screen in Kassel with the route to Göttingen. */
    private MainActivity routed() throws Exception {
        MainActivity main = mapAt(RoutingTest.KASSEL);
        NavigationTest.searchAndRoute(main, "Göttingen");
        return main;
    }

    /** The voice button is tapped and the text heard. */
    private static void command(MainActivity main, String text) {
        find(main.getWindow().getDecorView(), "🎤 Sprache").performClick();
        say(text);
    }

    /**
     * Returns null until something has been spoken, which waitUntil uses as its signal.
     */
    private static String spoken(MainActivity main) {
        return shadowOf(main.getVoice().tts).getLastSpokenText();
    }

    @Test
    public void nearestFuelStationIsNamed() throws Exception {
        MainActivity main = mapAt(BERLIN);
        command(main, "Navi, nächste Tankstelle");
        waitUntil(() -> spoken(main) != null);
        // The spoken text is passed as the failure message, so a mismatch shows what was actually
        // said.
        assertTrue(spoken(main), spoken(main).startsWith("ARAL Tankstelle, "));
        assertEquals(4, main.fuelStations.size());
    }

    @Test
    public void alternativeRouteBringsAnotherRoute() throws Exception {
        MainActivity main = routed();
        Route before = main.selectedRoute();
        command(main, "Navi, alternative Route");
        // The rerouting flag drops once the alternative route has been computed.
        waitUntil(() -> !main.rerouting);
        assertTrue(spoken(main), spoken(main).startsWith("Alternative Route"));
        // The alternative replaces the route list, which then holds a single route whose roads
        // differ from the earlier one.
        assertEquals(1, main.routes.size());
        assertNotEquals(before.roads, main.selectedRoute().roads);
    }

    @Test
    public void whenAmIThereSpeaksTheArrivalTime() throws Exception {
        MainActivity main = routed();
        // The main button at this index starts guidance, as the navigating check after the same
        // click in endNavigationStopsTheGuidance shows.
        main.mainButtons.get(7).performClick();
        waitUntil(() -> !main.rerouting);
        // A fix at the route's start two seconds later gives the guidance state a remainingTime.
        NavigationTest.fix(main, main.selectedRoute().points.get(0), 50, System.currentTimeMillis() + 2000);
        long arrival = System.currentTimeMillis() + (long) (main.state.remainingTime * 1000);
        command(main, "Navi, wann bin ich da?");
        // The clock may pass a minute boundary between computing arrival and the spoken text, so
        // the following minute is accepted too. For example, an arrival of 14:59:59.9 may be
        // spoken as 15:00.
        assertTrue(spoken(main), spoken(main).endsWith("Ankunft " + main.formatClock(arrival))
                || spoken(main).endsWith("Ankunft " + main.formatClock(arrival + 60_000)));
    }

    @Test
    public void aJamReportedByVoiceReachesTheReportServer() throws Exception {
        // The report server's URL and token are read from the "cameras" preferences.
        app.getSharedPreferences("cameras", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", server.baseUrl() + ReportServerStub.PATH + "/meldungen.php")
                .putString("serverToken", ReportServerStub.TOKEN).commit();
        MainActivity main = routed();
        command(main, "Navi, Stau melden");
        waitUntil(() -> !ReportServerStub.current().reports().isEmpty());
        JSONObject report = ReportServerStub.current().reports().get(0);
        assertEquals("stau", report.optString("type"));
        // The report carries the current GPS position, here the Kassel fix.
        assertEquals(RoutingTest.KASSEL.lat, report.optDouble("lat"), 1e-6);
    }

    @Test
    public void quieterLowersTheAnnouncementsBoost() throws Exception {
        MainActivity main = routed();
        command(main, "Navi, leiser");
        // From the unset default of 1000, one "leiser" stores 600, and the live voice's boost
        // level follows the stored value.
        assertEquals(600, app.getSharedPreferences("settings", 0).getInt("ttsBoost", 1000));
        assertEquals(600, main.getVoice().boostLevel);
        // The change is confirmed by speaking the current announcement again.
        assertTrue(spoken(main), spoken(main).startsWith("In 300 Metern"));
    }

    @Test
    public void endNavigationStopsTheGuidance() throws Exception {
        MainActivity main = routed();
        main.mainButtons.get(7).performClick();
        waitUntil(() -> !main.rerouting);
        assertTrue(main.navigating);
        command(main, "Navi, Navigation beenden");
        assertFalse(main.navigating);
        // Ending guidance drops the guidance state but keeps the active route.
        assertNull(main.state);
        assertNotNull(main.activeRoute);
    }

    @Test
    public void aMisheardAnswerAsksAgainAndKeepsListeningForYesOrNo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Order order = new Order("A7", "zustellung", "", "Bäckerei Nord", "", "", "Kiel", "DE", 54.32, 10.13, "", "", "", "", "", "neu",
                0L, false, 0, 0, 0);
        main.speakInstruction("Soll ich dorthin navigieren? Sag ja oder nein.", new VoiceResultHandler(main, 2, order));
        ShadowLooper.idleMainLooper();
        // Kept so the test can show that a misheard answer opens a new recognizer instead of
        // reusing this one.
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        say("vielleicht später");
        assertNotEquals(first, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertTrue(main.getVoiceControl().listening);
        assertEquals(VoiceMode.YES_NO, main.voiceMode);
        // "nein" leaves yes/no mode for command mode without starting any route.
        say("nein");
        assertNull(main.activeCommand);
        assertEquals(VoiceMode.COMMAND, main.voiceMode);
        assertNull(main.activeRoute);
    }

    @Test
    public void anUnknownPhraseIsNotUnderstood() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        command(main, "Navi, wie wird das Wetter");
        // The toast repeats the heard text in full, including the wake word.
        assertEquals("Nicht verstanden: Navi, wie wird das Wetter", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachListedPhraseHasItsCommandAndNoOtherIsOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each pair is a phrase and the command code that voiceCommand must give as the first
        // element of its Pair.
        String[][] phrases = {
                {"nach hause", "home"}, {"fahr mich nach hause", "home"}, {"zur firma", "work"}, {"navigiere zur firma", "work"},
                {"tankstelle als zwischenstopp", "fuel"}, {"zwischenstopp entfernen", "via_remove"},
                {"stau melden", "report"}, {"unfall melden", "report"}, {"staus", "traffic"}, {"baustellen", "traffic"},
                {"beschränkungen", "restrictions"}, {"wie lange noch", "eta"}, {"route meiden", "alternative"},
                {"ansagen aus", "sound_off"}, {"wiederholen", "repeat"}, {"privatfahrt", "tracking"},
                {"stopp", "stop"}, {"navigation beenden", "stop"}, {"nachtmodus", "night"}};
        for (String[] phrase : phrases) {
            assertEquals(phrase[0], phrase[1], main.voiceCommand(phrase[0]).getFirst());
        }
        // a customer called "Firma ..." is a destination; map views have no code of their own
        for (String other : List.of("navigiere zur firma müller", "zoom rein", "norden oben", "nach hamburg")) {
            // voiceCommand returns null for phrases that are not commands. Those fall through to
            // destination search or are not understood.
            assertNull(other, main.voiceCommand(other));
        }
    }

    @Test
    public void nightModeGivesTheMapItsNightStyleFromNowOn() throws Exception {
        MainActivity main = MapClicksTest.openMap();
        command(main, "Navi, Nachtmodus");
        // The night style loads asynchronously, and this flag is set when loading has finished.
        waitUntil(() -> main.nightStyleLoaded);
        assertEquals("dark", new JSONObject(main.map.getStyle().getJson()).getString("name"));
        // A map opened afterwards starts dark as well, so the choice is remembered beyond the
        // current screen.
        assertEquals("dark", new JSONObject(MapClicksTest.openMap().map.getStyle().getJson()).getString("name"));
    }

    @Test
    public void theFavouritesAreDrivenTo() {
        // Home and work are stored as JSON objects with lat, lon and label.
        app.getSharedPreferences("settings", 0).edit()
                .putString("fav_home", "{\"lat\":51.3127,\"lon\":9.4797,\"label\":\"Kassel\"}")
                .putString("fav_work", "{\"lat\":51.5413,\"lon\":9.9158,\"label\":\"Göttingen\"}").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        command(main, "Navi, fahr nach Hause");
        // No waiting is needed: the favourite's route target is already set once say() has run the
        // looper.
        assertEquals("Kassel", main.activeRoute.target.getLabel());
        command(main, "Navi, zur Firma");
        assertEquals("Göttingen", main.activeRoute.target.getLabel());
    }

    @Test
    public void theFuelCommandTakesItsModeAndFuelType() throws Exception {
        MainActivity main = mapAt(BERLIN);
        command(main, "Navi, günstigste Tankstelle E10");
        waitUntil(() -> spoken(main) != null);
        // The price text uses a decimal comma, and the station is named before its price.
        assertTrue(spoken(main), spoken(main).startsWith("Shell Berlin Chausseestraße, ") && spoken(main).contains("1,719 Euro"));
        // without a route the nearest station as a stop becomes the destination
        command(main, "Navi, Tankstelle E10 als Zwischenstopp");
        waitUntil(() -> main.activeRoute != null);
        assertEquals("ARAL Tankstelle", main.activeRoute.target.getLabel());
    }

    @Test
    public void theVoiceStaysWithinItsLevelsAndAnnouncementsGoOffOnce() throws Exception {
        MainActivity main = mapAt(BERLIN);
        // Three louder and five quieter steps from the default end at 1500 and 0; the test name
        // says the voice stays within its levels.
        for (int i = 0; i < 3; i++) command(main, "Navi, lauter");
        assertEquals(1500, app.getSharedPreferences("settings", 0).getInt("ttsBoost", 1000));
        for (int i = 0; i < 5; i++) command(main, "Navi, leiser");
        assertEquals(0, app.getSharedPreferences("settings", 0).getInt("ttsBoost", 1000));
        command(main, "Navi, wiederholen");
        // "wiederholen" speaks the last instruction again in full.
        assertEquals("In 300 Metern rechts abbiegen. Danach der A 2 Richtung Hannover folgen.", spoken(main));
        command(main, "Navi, Ansagen aus");
        command(main, "Navi, Ansagen aus");
        // Saying "Ansagen aus" a second time still leaves announcements off rather than switching
        // them back on.
        assertFalse(app.getSharedPreferences("settings", 0).getBoolean("voice", true));
    }

    @Test
    public void reportsTakeTheirTypeAndOthersOpenTheReportMenu() throws Exception {
        app.getSharedPreferences("cameras", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", server.baseUrl() + ReportServerStub.PATH + "/meldungen.php")
                .putString("serverToken", ReportServerStub.TOKEN).commit();
        MainActivity main = mapAt(BERLIN);
        command(main, "Navi, Unfall melden");
        command(main, "Navi, Sperrung melden");
        // Both reports are sent asynchronously and may arrive in either order, so the types are
        // compared as a set.
        waitUntil(() -> ReportServerStub.current().reports().size() >= 2);
        List<JSONObject> reports = ReportServerStub.current().reports();
        assertEquals(java.util.Set.of("unfall", "sperrung"), java.util.Set.of(reports.get(0).optString("type"), reports.get(1).optString("type")));
        command(main, "Navi, Blitzer melden");
        // "Blitzer melden" sends nothing and opens the report menu instead, whose list has five
        // entries.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, menu.getListView().getAdapter().getCount());
    }
}
