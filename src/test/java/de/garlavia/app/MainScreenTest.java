/*
 * Robolectric tests that tap main-screen buttons found by their exact label text, then read the
 * dialog or started activity that follows. click builds a MainActivity only when main is still
 * null and keeps it for the rest of the test. In the menu and 3D tests main is assigned first, so
 * their taps go to that activity. setUp stores the setup flag and sets the static
 * DriveTimeManager.prefs to null before each test. Static fields persist across tests in one JVM,
 * so this clears anything left from an earlier test.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.stubs.StubServer;

import java.util.List;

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

import unnamed.CurrentOrder;
import unnamed.Customer;
import unnamed.DriveTimeManager;
import unnamed.GeoPoint;
import unnamed.LanguageManager;
import unnamed.Route;
import unnamed.TrafficEvent;

/** The main screen's buttons: menu, route home, driving times, voice announcements, fuel type. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private StubServer server;
    private Context app;
    /**
     * Null until a test or click sets it; afterwards, settings and voice state are read from the
     * same activity that was tapped.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        LanguageManager.languageCode = "de";
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        DriveTimeManager.prefs = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; it returns null if
     * there is none, so a label that does not match makes the caller's performClick throw a
     * NullPointerException.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private AlertDialog click(String button) {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // Idling the main looper runs the click's posted work before the latest dialog is read.
        // The result is null if no dialog was shown, and the cast throws if the latest dialog is
        // not an AlertDialog.
        find(main.getWindow().getDecorView(), button).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theMenuButtonOpensTheMenuWithTheJamsOnTheRoute() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<GeoPoint> points = List.of(new GeoPoint(51.3, 9.5), new GeoPoint(51.4, 9.7), new GeoPoint(51.5, 9.9));
        // Two traffic events on a three-point route; the menu intent must carry their count, 2, in
        // its traffic extra.
        List<TrafficEvent> jams = List.of(new TrafficEvent(0, 1, 600, 2, "JAM", null, "Stau", "Autobahn GmbH", false, null, false, false),
                new TrafficEvent(1, 2, 300, 1, "ROAD_WORK", 60, "Baustelle", "Autobahn GmbH", false, null, false, false));
        // The route is set directly on the layers as index 0, without any routing.
        main.layers.setRoute(List.of(new Route(points, List.of(), jams, 30000.0, 1800.0, 900.0, 2700.0, List.of(), "", new int[0], "", List.of(), 0.0)), 0);
        click("☰ Menü");
        Intent menu = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(2, menu.getIntExtra("traffic", 0));
    }

    @Test
    public void theThreeDButtonRaisesTheBuildings() throws Exception {
        // The building-3d layer exists only in a loaded style, so this test uses
        // MapClicksTest.openMap instead of letting click build the activity.
        main = MapClicksTest.openMap();
        assertEquals("none", main.map.getStyle().getLayer("building-3d").getVisibility().value);
        click("🏔 3D");
        assertEquals("visible", main.map.getStyle().getLayer("building-3d").getVisibility().value);
    }

    @Test
    public void homeBecomesTheDestination() throws Exception {
        // The home favourite is stored as JSON with lat, lon and label. After the home dialog is
        // confirmed, the route target must equal a Customer built from those three values.
        app.getSharedPreferences("settings", 0).edit().putString("fav_home",
                new JSONObject().put("lat", 48.137).put("lon", 11.575).put("label", "Daheim").toString()).commit();
        click("🏠 Zuhause").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(new Customer(new GeoPoint(48.137, 11.575), "Daheim"), main.activeRoute.target);
    }

    @Test
    public void drivingTimesAreShown() {
        // Two hours in milliseconds, 7200000, must appear in the dialog message as 2:00.
        app.getSharedPreferences("drivetime", 0).edit().putLong("day", 2 * 3600000L).commit();
        AlertDialog dialog = click("⏱ Lenkzeit");
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Heute gefahren: 2:00"));
    }

    @Test
    public void voiceAnnouncementsAreSwitchedOffAndOn() {
        click("🔊 Ansagen");
        assertFalse(main.settings.getBoolean("voice", true));
        assertFalse(main.getVoice().enabled);
        // The switch holds when the map screen starts again.
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().getVoice().enabled);
        click("🔊 Ansagen");
        // The second tap turns the voice back on; with a default of false, only a stored true
        // makes this pass.
        assertTrue(main.settings.getBoolean("voice", false));
    }

    @Test
    public void theChosenFuelTypeIsSaved() {
        AlertDialog dialog = click("⛽ Kraftstoff");
        // No fuel type is stored yet, so the first item is checked. Picking item 2 must store e10
        // and close the dialog.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog.getListView()).performItemClick(2);
        assertEquals("e10", main.settings.getString("fuelType", null));
        assertEquals("e10", main.getFuelType());
        assertFalse(dialog.isShowing());
    }
}
