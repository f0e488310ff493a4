package de.garlavia.app;

import static de.garlavia.app.PodActivityTest.waitUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.stubs.StubServer;
import de.garlavia.stubs.UpdateServerStub;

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
import unnamed.LicenseConfig;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // The app's own server (licence, privacy page, update manifest) is the stand-in.
        Account.INSTANCE.setCachedConfig(new LicenseConfig(server.baseUrl(), "", ""));
    }

    @After
    public void stopServer() {
        Account.INSTANCE.setCachedConfig(null);
        server.stop();
    }

    private static View byDescription(View view, String description) {
        if (description.equals(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byDescription(((ViewGroup) view).getChildAt(i), description);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(text)) return i;
        }
        throw new AssertionError("no row " + text);
    }

    private static void click(SettingsActivity activity, String text) {
        activity.list.performItemClick(null, row(activity.list, text), 0);
        ShadowLooper.idleMainLooper();
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void theMenuTileOpensTheSettingsList() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        byDescription(menu.getWindow().getDecorView(), "Einstellungen").performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        for (String entry : new String[] {"Fahrer/Fahrzeug-Profile", "Kraftstoff", "Nach Updates suchen", "Lizenz aktivieren / anzeigen", "Datenschutzerklärung", "Impressum"}) {
            row(settings.list, entry);
        }
    }

    @Test
    public void theLicenceEntryOpensTheLicenceScreen() {
        SettingsActivity settings = open();
        click(settings, "Lizenz aktivieren / anzeigen");
        assertEquals(LicenseActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theChosenFuelTypeIsSaved() {
        SettingsActivity settings = open();
        click(settings, "Kraftstoff");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Super E10", dialog.getListView().getAdapter().getItem(2).toString());
        dialog.getListView().performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals("e10", RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).getString("fuelType", ""));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void theUpdateCheckSaysUpToDateOrOffersTheNewVersion() throws Exception {
        SettingsActivity settings = open();
        click(settings, "Nach Updates suchen");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Spedinavi ist aktuell (Version 1.0)", ShadowToast.getTextOfLatestToast());

        UpdateServerStub.publish(2, "2.0", "Neue Lkw-Sperren", new byte[150_000]);
        click(settings, "Nach Updates suchen");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) offer.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("Neue Version 2.0 ist da (installiert: 1.0).\n\nNeue Lkw-Sperren"));
    }

    @Test
    public void thePrivacyEntryOpensTheServersPrivacyPage() {
        SettingsActivity settings = open();
        click(settings, "Datenschutzerklärung");
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.baseUrl() + "/datenschutz.php", view.getDataString());
    }
}
