/*
 * Tests the main screen's search field in Robolectric. setUp starts the stub server, marks setup
 * as done, and launches MainActivity with the package's launch intent. It then saves Kassel as a
 * recent place, so every suggestion list starts with it. suggestions() calls the field's focus
 * listener directly and waits for the results view, which each test then reads, clicks or
 * long-presses.
 */
package de.garlavia.app;

import static de.garlavia.app.PodActivityTest.waitUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.stubs.StubServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.Customer;
import unnamed.FavoriteCustomer;
import unnamed.LanguageManager;
import unnamed.ResultItem;

/** The main screen's search field: suggestions on focus, a picked result as destination, a found place saved as customer. */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        LanguageManager.languageCode = "de";
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        // The launch intent comes from the package manager, so the activity starts the way the
        // launcher would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("de.garlavia.app");
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Kassel as a recent place is the first suggestion in every test here, and the destination
        // that gets picked or saved.
        activity.getCustomers().saveRecent(new Customer(RoutingTest.KASSEL, "Kassel"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Focuses the empty search field and gives the suggestion list shown under it. */
    private ListView suggestions() throws InterruptedException {
        // The listener is called directly with hasFocus true instead of moving real focus; the
        // results view is created asynchronously, hence the wait.
        activity.getSearchInput().getOnFocusChangeListener().onFocusChange(activity.getSearchInput(), true);
        waitUntil(() -> activity.resultsView != null);
        return (ListView) activity.resultsView;
    }

    @Test
    public void focusingTheEmptyFieldSuggestsRecentPlacesAndCustomers() throws Exception {
        activity.getCustomers().saveCustomer(new FavoriteCustomer("k1", "Spedition Nord", "Hafenstraße 1", "34117", "Kassel", "", null, null));

        ListView list = suggestions();

        assertEquals(View.VISIBLE, list.getVisibility());
        // Recent places come first with a clock prefix, and saved customers follow with a star.
        // The subtitle is built as "street, postcode city"; the empty fifth argument adds nothing
        // to it.
        assertEquals("🕘 Kassel", ((ResultItem) list.getAdapter().getItem(0)).title);
        ResultItem customer = (ResultItem) list.getAdapter().getItem(1);
        assertEquals("⭐ Spedition Nord", customer.title);
        assertEquals("Hafenstraße 1, 34117 Kassel", customer.subtitle);
    }

    @Test
    public void pickingAPlacePlansTheRouteThere() throws Exception {
        // The position is set at Göttingen, so picking Kassel gives a route of more than 40 km.
        activity.currentPosition = RoutingTest.GOETTINGEN;
        ListView list = suggestions();

        // Clicking row 0 picks Kassel: the list is hidden, the order's target is set and
        // navigation starts at once, before any route has arrived.
        list.performItemClick(null, 0, 0);

        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Kassel", activity.activeRoute.target.getLabel());
        assertTrue(activity.navigating);
        // the route comes from the Valhalla stand-in
        waitUntil(() -> activity.distanceMeters != null);
        assertTrue(activity.distanceMeters > 40000);
        assertTrue(!activity.layers.routes.isEmpty());
    }

    @Test
    public void longPressOnAPlaceSavesItAsCustomer() throws Exception {
        ListView list = suggestions();

        // The long press is sent to the listener directly. Two dialogs follow, first the offer and
        // then the name prompt, each confirmed with its positive button. The looper is idled after
        // each click so the next dialog and the save can run.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        @SuppressWarnings("unchecked")
        List<FavoriteCustomer> saved = activity.getCustomers().loadCustomers();
        // The name prompt is confirmed unchanged, so the saved customer takes the place's label
        // and coordinates.
        assertEquals("Kassel", saved.get(0).name);
        assertEquals(RoutingTest.KASSEL.lat, saved.get(0).lat, 1e-6);
    }
}
