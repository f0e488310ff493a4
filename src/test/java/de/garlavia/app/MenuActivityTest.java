/*
 * Drives the menu screen under Robolectric, always reached from the map. Each test marks setup as
 * done, builds MainActivity, presses its menu button, and then builds MenuActivity from the very
 * intent the main screen started for a result. Views are looked up with a recursive search by
 * content description or text, and tile clicks are judged by the activity they start. The
 * action-tile test hands the menu's result back to the main screen with the stored menuIntent, so
 * openMenu must have run earlier in the same test. A StubServer runs around every test.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import de.garlavia.stubs.StubServer;

import unnamed.ClickHandler;
import unnamed.ProfileStore;
import unnamed.TileData;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * Started in startServer and stopped in stopServer, so each test has its own server.
     */
    private StubServer server;
    /**
     * Set by openMenu, so that actionTileIsCarriedOutByTheMainScreen can return the menu's result
     * under the same request intent.
     */
    private Intent menuIntent;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The view whose content description (tiles) or text (headings, links) is, or with part, holds the given one. */
    private static View find(View view, String text, boolean part) {
        // A view that is not a TextView gets null here, so only its content description can match.
        String shown = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        // String.valueOf turns a missing description into "null" instead of throwing. Because &&
        // binds tighter than ||, the text check is reached only for TextViews. The view itself is
        // tested before its children.
        if (text.equals(String.valueOf(view.getContentDescription()))
                || shown != null && (part ? shown.contains(text) : shown.equals(text))) {
            return view;
        }
        // The search is depth-first in child order and stops at the first hit. If a heading and a
        // tile carry the same label, whichever comes first in the tree is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, part);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Exact matches only, searched from the window's decor view down.
     */
    private static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text, false);
    }

    private static MainActivity openMap() {
        // commit writes the flag synchronously, so it is already stored when MainActivity is built
        // on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The main screen's menu button opens the menu; the menu is built from the intent it was given. */
    private MenuActivity openMenu(MainActivity main) {
        find(main, "☰ Menü").performClick();
        // Fails here if the button did not start an activity for a result. The intent is both
        // checked and kept for a later receiveResult.
        menuIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MenuActivity.class.getName(), menuIntent.getComponent().getClassName());
        return Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
    }

    private static String clickAndGetStarted(Activity activity, String label) {
        find(activity, label).performClick();
        // Idling the main looper runs work the click posted. getNextStartedActivity then hands out
        // the oldest unread start, so consecutive calls each see their own tile's screen.
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuShowsItsSectionsAndTheActiveVehicle() {
        MenuActivity menu = openMenu(openMap());
        for (String section : new String[] {"Ziel", "Unterwegs", "Spedition", "Fahrzeug & App"}) {
            assertNotNull(section, find(menu, section));
        }
        // One grid per section, so the four headings above give four grids.
        assertEquals(4, menu.gridLayouts.size());
        // A partial match on the profile selected in ProfileStore, framed by a space and " · "
        // inside a longer line of text.
        assertNotNull(find(menu.getWindow().getDecorView(), " " + new ProfileStore(menu).selected().name + " · ", true));
    }

    @Test
    public void appTilesOpenTheirScreens() {
        MenuActivity menu = openMenu(openMap());
        assertEquals(ProfilesActivity.class.getName(), clickAndGetStarted(menu, "Fahrzeug"));
        assertEquals(SettingsActivity.class.getName(), clickAndGetStarted(menu, "Einstellungen"));
        assertEquals(FeedbackActivity.class.getName(), clickAndGetStarted(menu, "Feedback & Fehler"));
        assertEquals(DashcamActivity.class.getName(), clickAndGetStarted(menu, "Dashcam"));
        // The licence tile shows only while licensing is configured; its click is the same handler.
        new ClickHandler(menu, 6, new TileData("license", "🔑", "Lizenz", "", 16)).onClick(null);
        // The handler is called with a null view and with TileData built by hand, and it still
        // starts LicenseActivity.
        assertEquals(LicenseActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void actionTileIsCarriedOutByTheMainScreen() {
        MainActivity main = openMap();
        // Set before openMenu, so that the count is in the menu's intent and shows as the badge
        // "1".
        main.openOrderCount = 1;
        MenuActivity menu = openMenu(main);
        assertNotNull("the open orders' badge", find(menu.getWindow().getDecorView(), "1", false));
        find(menu, "Aufträge").performClick();
        // An action tile finishes the menu with RESULT_OK and a "menu_action" extra instead of
        // starting the screen itself.
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        Intent result = shadowOf(menu).getResultIntent();
        assertEquals("orders", result.getStringExtra("menu_action"));

        // The result is delivered under the stored request intent, as if the menu had returned.
        // Idling then lets MainActivity start OrdersActivity.
        shadowOf(main).receiveResult(menuIntent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        assertEquals(OrdersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyLinkOpensThePrivacyPage() {
        MenuActivity menu = openMenu(openMap());
        // A partial match, because the link's text holds more than that word.
        find(menu.getWindow().getDecorView(), "Datenschutz", true).performClick();
        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Only the path's end is checked, so the result does not depend on the server's base
        // address.
        assertTrue(page.getDataString(), page.getDataString().endsWith("/datenschutz.php"));
    }
}
