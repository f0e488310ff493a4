/*
 * Drives the plants screen, the main screen's start and the licence screen under Robolectric
 * against a local stub server that each test gets fresh. The first test goes from the main menu to
 * the plants screen at a fixed position, makes a plant the route target, saves a gate for all
 * drivers through the report stub and finds it again by the search field. The second test stops
 * the server first and expects an error toast plus the place kept in preferences. The last two
 * expect the main screen to stay put at launch and the licence action to offer a release published
 * on the update stub.
 */
package de.garlavia.app;

import static de.garlavia.app.MainDialogsTest.inputs;
import static de.garlavia.app.PodActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.stubs.ReportServerStub;
import de.garlavia.stubs.StubServer;
import de.garlavia.stubs.UpdateServerStub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.Account;
import unnamed.GeoPoint;
import unnamed.LicenseActionTask;
import unnamed.LicenseConfig;
import unnamed.PlaceType;

/** The plants screen opened at the position, the main screen's licence check at start and the update check of the licence screen. */
@RunWith(RobolectricTestRunner.class)
public class WerksActivityTest {

    /**
     * Started anew before each test; its baseUrl is where the app's report settings and licence
     * config are pointed.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        // Account.INSTANCE keeps its cached config across tests, so the config set by the update
        // test is cleared here before the next test.
        Account.INSTANCE.setCachedConfig(null);
        server.stop();
    }

    /**
     * Joins every adapter item's string form, each followed by a newline, which is why the
     * expected texts end in '\n'; an empty adapter gives "".
     */
    private static String listText(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(list.getAdapter().getItem(i)).append('\n');
        }
        return text.toString();
    }

    /**
     * Idles the main looper first so a dialog opened by the last click is showing; a latest dialog
     * of another class makes the cast throw.
     */
    private static AlertDialog latest() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Waits until the result list has an adapter holding exactly the expected count of places, so
     * the asserts never see a half-filled list.
     */
    private static WerksActivity openPlants(Intent intent, int places) throws InterruptedException {
        WerksActivity plants = Robolectric.buildActivity(WerksActivity.class, intent).setup().get();
        waitUntil(() -> plants.resultList.getAdapter() != null && plants.resultList.getAdapter().getCount() == places);
        return plants;
    }

    @Test
    public void thePlantsAroundThePositionAreListedDrivenToAndTheirGateSaved() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Marks the first-run setup as done so MainActivity opens its own screen.
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        // Points the report server URL and token at the report stub, where the saved gate is later
        // read back.
        app.getSharedPreferences("cameras", 0).edit()
                .putString("serverUrl", server.baseUrl() + ReportServerStub.PATH + "/meldungen.php")
                .putString("serverToken", ReportServerStub.TOKEN).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage("de.garlavia.app")).setup().get();
        // MainActivity takes no position fixes yet: the position is the one it would hand on.
        main.currentPosition = new GeoPoint(52.165, 10.385);
        // The menu is started for a result; answering it with menu_action "werk" makes the main
        // screen start the plants screen, also for a result.
        main.openMainMenu();
        Intent menu = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(menu, Activity.RESULT_OK, new Intent().putExtra("menu_action", "werk"));
        Intent werk = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WerksActivity.class.getName(), werk.getComponent().getClassName());

        WerksActivity plants = openPlants(werk, 5);
        assertEquals("Salzgitter Flachstahl · Salzgitter", plants.getTitle().toString());
        // Expected in name order rather than by distance, each with its distance from
        // 52.165/10.385 in km with a decimal comma.
        assertEquals("Alstom Werk Salzgitter · 2,1 km\nSalzgitter Flachstahl · 0,9 km\nTor 1 · 0,9 km\nTor Nord (4) · 1,7 km\nWerkstor Alstom · 2,5 km\n",
                listText(plants.resultList));
        shadowOf(plants.resultList).performItemClick(0);
        AlertDialog place = latest();
        assertEquals("\n2,1 km", ((TextView) place.findViewById(android.R.id.message)).getText().toString());
        place.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(plants.isFinishing());
        // Robolectric does not pass a finished activity's result back to its caller, so it is
        // handed to main by hand; main then makes the plant the route target.
        shadowOf(main).receiveResult(werk, shadowOf(plants).getResultCode(), shadowOf(plants).getResultIntent());
        assertEquals("Alstom Werk Salzgitter", main.activeRoute.target.getLabel());
        assertEquals(52.15, main.activeRoute.target.getCoord().lat, 1e-9);

        // The plant's gate is saved as the drivers' gate and found again by its name.
        plants = openPlants(werk, 5);
        shadowOf(plants.resultList).performItemClick(4);
        // The neutral button opens a list of place kinds; picking by PlaceType.GATE.ordinal()
        // relies on the list following the enum order.
        latest().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(latest().getListView()).performItemClick(PlaceType.GATE.ordinal());
        AlertDialog save = latest();
        // inputs collects the dialog's EditTexts in view order: first the name, then the note.
        List<EditText> fields = inputs(save.getWindow().getDecorView(), new ArrayList<>());
        fields.get(0).setText("Tor 7 LKW-Einfahrt");
        fields.get(1).setText("Anmeldung am Container");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Für alle Fahrer gespeichert".equals(ShadowToast.getTextOfLatestToast()));
        // The stub received the gate with the plant's latitude, 52.145, not the user's 52.165.
        JSONObject sent = ReportServerStub.current().places().get(0);
        assertEquals("Tor 7 LKW-Einfahrt", sent.getString("name"));
        assertEquals(52.145, sent.getDouble("lat"), 1e-9);

        // The saved gate now shows as a sixth place.
        plants = openPlants(werk, 6);
        plants.inputField.setText("Tor 7");
        // The filter is not applied at once: straight after setText all 6 places remain, and only
        // after the main looper advances 300 ms does "Tor 7" leave the single gate.
        assertEquals(6, plants.resultList.getAdapter().getCount());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("Tor 7 LKW-Einfahrt · 2,5 km\n", listText(plants.resultList));
    }

    @Test
    public void withoutOverpassThePlantsScreenSaysSoAndKeepsTheSavedPlaces() throws Exception {
        // Seeds one locally saved place as a JSON array in the "werk" preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("werk", 0).edit().putString("places",
                "[{\"name\":\"Waage Peine\",\"kind\":\"WEIGH\",\"lat\":52.312,\"lon\":10.241,\"note\":\"\"}]").commit();
        // With the server stopped before the screen opens, fetching the plants fails.
        server.stop();
        // The position comes as lat/lon extras, without the main screen.
        Intent at = new Intent(RuntimeEnvironment.getApplication(), WerksActivity.class).putExtra("lat", 52.31).putExtra("lon", 10.24);
        WerksActivity plants = Robolectric.buildActivity(WerksActivity.class, at).setup().get();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Werksdaten gerade nicht abrufbar – bitte gleich noch einmal versuchen", ShadowToast.getTextOfLatestToast());
        // The saved place still lists: about 0.22 km north and 0.07 km east of 52.31/10.24 gives
        // 0,2 km.
        assertEquals("Waage Peine · 0,2 km\n", listText(plants.resultList));
    }

    @Test
    public void theLicenceCheckAtStartLeavesTheMapUsableWithoutLicenceSystem() {
        // Grants location and marks setup done, and there is no cached licence config, so the test
        // checks that the start neither finishes nor starts another screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theUpdateButtonOffersTheNewerRelease() throws Exception {
        // Points the licence config at the stub server, where the update check looks for releases.
        Account.INSTANCE.setCachedConfig(new LicenseConfig(server.baseUrl(), "", ""));
        // Publishes release 1.1 with the notes "Neue Karten"; the dialog compares it with the
        // installed 1.0.
        UpdateServerStub.publish(2, "1.1", "Neue Karten", new byte[1000]);
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class, new Intent()).setup().get();

        new LicenseActionTask(activity, 13).invoke();
        // Up to 250 rounds 20 ms apart (about 5 s), idling the main looper each time so posted
        // work can run, until an AlertDialog is the latest dialog.
        for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // startsWith, as more text may follow the notes.
        assertTrue(message.startsWith("Neue Version 1.1 ist da (installiert: 1.0).\n\nNeue Karten"));
    }
}
