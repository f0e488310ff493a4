package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import de.garlavia.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActionChoiceListener;
import unnamed.Strings;

/** The menu of a favourite place (home, work) on the map screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritePlacesTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void deletingHomeRemovesTheStoredPlace() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putBoolean("setupDone", true)
                .putString("fav_home", "{\"lat\":51.3127,\"lon\":9.4797,\"label\":\"Kassel\"}").commit();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("de.garlavia.app");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        List<String> actions = new ArrayList<>(List.of(Strings.translate("Adresse eingeben"), Strings.translate("Suchen"),
                Strings.translate("Aktuelle Position"), Strings.translate("Löschen")));
        new ActionChoiceListener(actions, activity, "home", "Zuhause", 0).onClick(null, 3);
        assertFalse(activity.settings.contains("fav_home"));
        assertEquals("Zuhause gelöscht", ShadowToast.getTextOfLatestToast());
    }
}
