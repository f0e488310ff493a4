package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.stubs.StubServer;
import de.garlavia.stubs.UpdateServerStub;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.Account;
import unnamed.GeoPoint;
import unnamed.LicenseActionTask;
import unnamed.LicenseConfig;

/** The plant screen's search as typed, the main screen's licence check at start and the update check of the licence screen. */
@RunWith(RobolectricTestRunner.class)
public class WerksActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        Account.INSTANCE.setCachedConfig(null);
        server.stop();
    }

    private static String listText(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(list.getAdapter().getItem(i)).append('\n');
        }
        return text.toString();
    }

    @Test
    public void typedTextListsTheMatchingPlacesOfTheSiteAfterAShortPause() {
        RuntimeEnvironment.getApplication().getSharedPreferences("werk", 0).edit().putString("places",
                "[{\"name\":\"Tor 9 LKW-Einfahrt\",\"kind\":\"GATE\",\"lat\":51.3631,\"lon\":6.7402,\"note\":\"\"},"
                        + "{\"name\":\"Waage Süd\",\"kind\":\"WEIGH\",\"lat\":51.36,\"lon\":6.73,\"note\":\"nur vormittags\"}]").commit();
        WerksActivity activity = Robolectric.buildActivity(WerksActivity.class).setup().get();
        activity.centerPosition = new GeoPoint(51.362, 6.735);

        activity.inputField.setText("Tor 9");
        assertNull(activity.resultList.getAdapter());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        String shown = listText(activity.resultList);
        assertTrue(shown.contains("Tor 9 LKW-Einfahrt"));
        assertFalse(shown.contains("Waage Süd"));
    }

    @Test
    public void theLicenceCheckAtStartLeavesTheMapUsableWithoutLicenceSystem() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theUpdateButtonOffersTheNewerRelease() throws Exception {
        Account.INSTANCE.setCachedConfig(new LicenseConfig(server.baseUrl(), "", ""));
        UpdateServerStub.publish(2, "1.1", "Neue Karten", new byte[1000]);
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class, new Intent()).setup().get();

        new LicenseActionTask(activity, 13).invoke();
        for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.startsWith("Neue Version 1.1 ist da (installiert: 1.0).\n\nNeue Karten"));
    }
}
