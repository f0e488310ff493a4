/*
 * Robolectric tests that build MainActivityClickListener2 directly and call its onClick with a
 * null dialog and index 0. Each case passes an activity, two payload objects and a different int.
 * With 7 it posts a problem status for an order to the dispatch stub. With 10 it stores a trimmed
 * report-server address and token in the cameras preferences. With 4 it makes a parking spot the
 * via stop and plans the route again. Each test starts StubServer and sets the language code to
 * de, and results that arrive asynchronously are awaited with waitUntil.
 */
package de.garlavia.app;

import static de.garlavia.app.PodActivityTest.waitUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.stubs.DispatchServerStub;
import de.garlavia.stubs.StubServer;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowToast;

import unnamed.BaseActivity;
import unnamed.CurrentOrder;
import unnamed.Customer;
import unnamed.GeoPoint;
import unnamed.LanguageManager;
import unnamed.MainActivityClickListener2;
import unnamed.Order;
import unnamed.ParkingSpot;
import unnamed.ParkingType;

/** The main dialogs' actions: plant place, order problem, speech rate, report server, parking as via stop. */
@RunWith(RobolectricTestRunner.class)
public class MainDialogsTest {

    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Set before any activity is built, so asserted texts such as the toast are the German
        // ones.
        LanguageManager.languageCode = "de";
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Collects every EditText in the view tree depth-first into found and returns that same list,
     * so a caller can pass a fresh list inline.
     */
    static List<EditText> inputs(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                inputs(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Joins each adapter item's string form followed by a newline, so a contains check can match
     * the text of a single item.
     */
    private static String listText(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(list.getAdapter().getItem(i)).append('\n');
        }
        return text.toString();
    }

    @Test
    public void anOrderProblemIsReportedWithItsReason() throws Exception {
        DispatchServerStub dispatch = DispatchServerStub.current();
        // The same secret is given to the stub's vehicle and to ApiClientTest.connect, so the app
        // talks to the dispatch stub as that vehicle.
        dispatch.addVehicle(ApiClientTest.PLATE, "geheim");
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A7").put("customer", "Müller GmbH"));
        ApiClientTest.connect(app, server, "geheim");
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        // Built by hand with the same id as the order added to the stub; the reason is taken from
        // the EditText below.
        Order order = new Order("A7", "delivery", "", "Müller GmbH", "", "", "", "", null, null, "", "", "", "", "", "neu",
                0L, false, 0, 0, 0);
        EditText reason = new EditText(activity);
        reason.setText("Rampe gesperrt");

        new MainActivityClickListener2(activity, order, reason, 7).onClick(null, 0);
        // The status reaches the stub asynchronously, so the test polls until the stub has
        // recorded one.
        waitUntil(() -> !dispatch.statuses().isEmpty());

        JSONObject status = dispatch.statuses().get(0);
        assertEquals("A7", status.getString("order_id"));
        assertEquals("problem", status.getString("status"));
        // Checked on the whole JSON text, because the field that holds the reason is not asserted
        // by name.
        assertTrue(status.toString().contains("Rampe gesperrt"));
    }

    @Test
    public void theReportServerAddressAndTokenAreStoredTrimmed() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText url = new EditText(activity);
        // Leading and trailing spaces and the token's trailing newline must be stripped before the
        // values are stored.
        url.setText("  https://melde.example.org/meldungen.php ");
        EditText token = new EditText(activity);
        token.setText(" melde-4711\n");

        new MainActivityClickListener2(activity, url, token, 10).onClick(null, 0);

        assertEquals("https://melde.example.org/meldungen.php", app.getSharedPreferences("cameras", 0).getString("serverUrl", ""));
        assertEquals("melde-4711", app.getSharedPreferences("cameras", 0).getString("serverToken", ""));
        // The settings list on screen must show the new address after the click.
        assertTrue(listText(activity.list).contains("https://melde.example.org/meldungen.php"));
    }

    @Test
    public void aParkingSpotBecomesTheViaStop() throws Exception {
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("de.garlavia.app");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        GeoPoint place = RoutingTest.WITZENHAUSEN;
        Customer stop = new Customer(place, "Autohof Witzenhausen");
        ParkingSpot spot = new ParkingSpot(place, "Autohof Witzenhausen", ParkingType.TRUCK_STOP, 80, true, true, true,
                null, 25000.0, 25.0);
        // A position, a destination and a distance of 48000 m are set first. This gives the
        // replanning a start and an end, and the null asserted later shows the old distance was
        // dropped.
        activity.currentPosition = RoutingTest.KASSEL;
        activity.activeRoute = new CurrentOrder(new Customer(RoutingTest.GOETTINGEN, "Göttingen"), null, null);
        activity.distanceMeters = 48000.0;

        new MainActivityClickListener2(activity, stop, spot, 4).onClick(null, 0);

        // Right after onClick, the spot's place is the via point and the stop is the location
        // info. distanceMeters stays null until the new route arrives.
        assertEquals(place, activity.layers.via);
        assertEquals(stop, activity.currentLocationInfo);
        assertEquals(null, activity.distanceMeters);
        assertEquals("\ud83c\udd7f Zwischenstopp: Autohof Witzenhausen", ShadowToast.getTextOfLatestToast());
        // the route is planned again through the stop: the truck's 48 km become 65 km
        waitUntil(() -> activity.distanceMeters != null);
        assertEquals(65000, activity.distanceMeters, 1);
        // Only one route is drawn after planning through the via stop.
        assertEquals(1, activity.layers.routes.size());
    }
}
