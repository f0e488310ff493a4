/*
 * Drives the home favourite on the main screen through Robolectric. Each test starts a StubServer
 * and builds MainActivity with setup marked done. It then opens the home dialog from the fifth
 * main button and steers that dialog's list items and buttons. Results are read back from the
 * "fav_home" JSON kept in the activity's settings, and toasts report a deletion or a failed
 * lookup. Saves that do not finish within the click are awaited with waitUntil before anything is
 * asserted.
 */
package de.garlavia.app;

import static de.garlavia.app.MainDialogsTest.inputs;
import static de.garlavia.app.PodActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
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

/** The favourite places (home, work) on the map screen: set by search, changed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class FavoritePlacesTest {

    /**
     * Started fresh before each test and stopped after it, so no test sees another's server.
     */
    private StubServer server;
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Written before the activity is built so that MainActivity finds it when it starts;
        // commit() writes synchronously, unlike apply().
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        // The package's launch intent, so the activity starts as it would from the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("de.garlavia.app");
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each call taps mainButtons index 4 and idles the main looper so the dialog gets shown, then
     * returns the newest dialog; every call opens a new one.
     */
    private AlertDialog home() {
        main.mainButtons.get(4).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks a row by position, then idles the looper so whatever the click listener posts (such
     * as the next dialog) is shown before the caller reads it.
     */
    private static void pick(AlertDialog dialog, int item) {
        shadowOf(dialog.getListView()).performItemClick(item);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fields are addressed by their position in the order that inputs() collected them.
     */
    private static void type(List<EditText> fields, int index, String text) {
        fields.get(index).setText(text);
    }

    /**
     * When nothing is saved, the "{}" default makes optString return "" rather than throwing.
     * JSONException is checked and this method declares none, so bad JSON is rethrown as an
     * AssertionError that fails the test.
     */
    private String savedHome() {
        try {
            return new JSONObject(main.settings.getString("fav_home", "{}")).optString("label");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void homeIsFoundChangedAndDeleted() throws Exception {
        // With no home saved, row 1 leads to a dialog whose first text field takes the search
        // text.
        pick(home(), 1);
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        type(inputs(search.getWindow().getDecorView(), new ArrayList<>()), 0, "Kassel");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The favourite is stored only after the lookup completes, not within the click, so the
        // test polls for the key.
        waitUntil(() -> main.settings.contains("fav_home"));
        assertTrue(savedHome().contains("Kassel"));

        // Saved: the favourite is offered to drive to, to change or to delete.
        AlertDialog saved = home();
        // Once a home is saved, the neutral button opens an entry dialog whose first field is
        // prefilled with the saved label; field 4 is overwritten.
        saved.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog entry = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = inputs(entry.getWindow().getDecorView(), new ArrayList<>());
        assertEquals(savedHome(), fields.get(0).getText().toString());
        type(fields, 4, "Göttingen");
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The change is also asynchronous, so the test waits until the old label is gone before
        // checking the new one.
        waitUntil(() -> !savedHome().contains("Kassel"));
        assertTrue(savedHome().contains("Göttingen"));

        // With a home saved, row 0 deletes it at once: the key, the toast and the reset list are
        // checked without waiting.
        pick(home(), 0);
        assertFalse(main.settings.contains("fav_home"));
        assertEquals("Zuhause gelöscht", ShadowToast.getTextOfLatestToast());
        // Deleted: home asks again how to set it.
        assertEquals("Adresse eingeben", home().getListView().getAdapter().getItem(0));
    }

    @Test
    public void aChangedHomeThatIsNotFoundKeepsTheSavedOne() throws Exception {
        // Seeds the favourite directly so this test does not depend on the search flow; the saved
        // label is "Kassel".
        main.settings.edit().putString("fav_home", "{\"lat\":51.3127,\"lon\":9.4797,\"label\":\"Kassel\"}").commit();
        home().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog entry = (AlertDialog) ShadowDialog.getLatestDialog();
        // A place the lookup does not find: once the "not found" toast appears, the saved label
        // must still be the old one.
        type(inputs(entry.getWindow().getDecorView(), new ArrayList<>()), 4, "Nirgendwo");
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Adresse nicht gefunden".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Kassel", savedHome());
    }
}
