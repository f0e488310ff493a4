/*
 * Exercises MainActivity's fuel station dialog under Robolectric. setUp starts a StubServer, sets
 * German and stores a Tankerkönig key. It also clears the shared FuelStations cache, grants fine
 * location and feeds a Berlin fix through NavigationTest.fix. searchStations taps the button by
 * its label, polls fuelSearchRunning while idling the main looper and pulls the ListView out of
 * the newest dialog. The tests read adapter items and rows, the details dialog of a picked
 * station, and the source line and refresh button, whose rate limit lives in the
 * tankerkoenigLastCall setting.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.stubs.StubServer;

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

import unnamed.FuelStationInfo;
import unnamed.FuelStations;
import unnamed.GeoPoint;
import unnamed.LanguageManager;

/** The fuel station search from the main screen: the list of stations with prices, picking one. */
@RunWith(RobolectricTestRunner.class)
public class FuelStationListTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Set before the activity is built, so the texts that find() matches are the German ones.
        LanguageManager.languageCode = "de";
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true)
                .putString("tankerkoenigKey", "00000000-1111-2222-3333-444444444444").commit();
        // FuelStations.INSTANCE outlives each test; without clearing, an earlier test's stations
        // could be served from the cache.
        FuelStations.INSTANCE.getCache().clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh Berlin fix stamped now gives the search a position to start from.
        NavigationTest.fix(main, new GeoPoint(52.52, 13.405), 0, System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first; returns the first view whose text matches exactly, or null.
     */
    private static View find(View view, String text) {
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

    /** Taps "⛽ Tankstellen" and waits until the search has ended. */
    private ListView searchStations() throws Exception {
        find(main.getWindow().getDecorView(), "⛽ Tankstellen").performClick();
        // Polls for up to 200 × 25 ms, about five seconds, and stops as soon as the search ends.
        // It asserts nothing itself, so a search still running shows up in the checks that follow.
        for (int i = 0; i < 200 && main.fuelSearchRunning; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        return list;
    }

    /**
     * Same depth-first walk, but it matches the first view of the class instead of a text.
     */
    private static ListView find(View view, Class<ListView> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theStationsAreListedNearestFirstWithTheirPrices() throws Exception {
        ListView list = searchStations();
        assertEquals(4, list.getAdapter().getCount());
        FuelStationInfo nearest = (FuelStationInfo) list.getAdapter().getItem(0);
        assertEquals("ARAL Tankstelle", nearest.station.name);
        // A null convertView makes the adapter build a fresh row, whose TextViews are searched for
        // the price "1.689 €" and the brand.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(find(row, "1.689 €") != null);
        assertTrue(find(row, "ARAL") != null);
        // The activity keeps the same four stations that the list shows.
        assertEquals(4, main.fuelStations.size());
    }

    @Test
    public void nearViennaEachStationIsListedWithItsName() throws Exception {
        // A Vienna fix stamped one second after the Berlin fix from setUp, so it is the later of
        // the two.
        NavigationTest.fix(main, new GeoPoint(48.2082, 16.3738), 0, System.currentTimeMillis() + 1000);
        ListView list = searchStations();
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            String name = ((FuelStationInfo) list.getAdapter().getItem(i)).station.name;
            assertFalse(name.isEmpty());
            // The station name serves as the failure message, so a failing row names its station.
            assertTrue(name, find(list.getAdapter().getView(i, null, list), name) != null);
        }
    }

    @Test
    public void pickingAStationShowsItsPrice() throws Exception {
        ListView list = searchStations();
        // Row 3's details dialog writes the price with a decimal comma, unlike the list's "1.689
        // €".
        shadowOf(list).performItemClick(3);
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) details.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("diesel: 1,639 €"));
    }

    @Test
    public void theListNamesItsSourceAndItsRefreshAsksAgainOnceTheMinuteIsOver() throws Exception {
        searchStations();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) list.findViewById(android.R.id.message)).getText().toString();
        // The dialog's message line is the source attribution.
        assertEquals("Preise: Tankerkönig (MTS-K), CC BY 4.0", message);

        // within the minute, Tankerkönig may not be asked again
        list.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Within the minute the neutral button only shows a waiting toast and leaves the dialog
        // open.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Preise erst in"));
        assertTrue(list.isShowing());

        // a minute later the refresh asks Tankerkönig again, past the cache
        long minuteAgo = System.currentTimeMillis() - 61_000L;
        // Setting the last call 61 s back puts it just past the 60 s window, so the next refresh
        // closes the dialog and searches again.
        main.getSharedPreferences("settings", 0).edit().putLong("tankerkoenigLastCall", minuteAgo).commit();
        list.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertFalse(list.isShowing());
        for (int i = 0; i < 200 && main.fuelSearchRunning; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // A new stamp later than the backdated one shows that Tankerkönig was asked again, and a
        // new dialog replaces the old one.
        assertTrue(main.getSharedPreferences("settings", 0).getLong("tankerkoenigLastCall", 0L) > minuteAgo);
        assertTrue(ShadowDialog.getLatestDialog() != list && ShadowDialog.getLatestDialog().isShowing());
    }
}
