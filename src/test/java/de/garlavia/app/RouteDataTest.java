package de.garlavia.app;

import static de.garlavia.app.PodActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.geojson.Feature;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.GeoPoint;
import unnamed.LanguageManager;
import unnamed.TrafficEvent;

/** The data along the route on the map screen: traffic, speed cameras, restrictions, roadworks, schools, reports, fuel. */
@RunWith(RobolectricTestRunner.class)
public class RouteDataTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        LanguageManager.languageCode = "de";
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).putString("lang", "de").commit();
        main = MapClicksTest.openMap();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void searchAndRoute(String place) throws InterruptedException {
        main.getSearchInput().setText(place);
        main.getSearchInput().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> !main.routes.isEmpty() && !main.rerouting);
    }

    private List<String> icons(String source) {
        List<String> out = new ArrayList<>();
        for (Feature f : MapClicksTest.features(main, source)) {
            out.add(f.getStringProperty("icon"));
        }
        return out;
    }

    private static List<String> items(AlertDialog dialog) {
        ListView list = dialog.getListView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return out;
    }

    @Test
    public void aRouteOnTheA7ShowsItsTrafficInTheListAsMarkersAndOnTheMenuTile() throws Exception {
        NavigationTest.fix(main, RoutingTest.KASSEL, 0, System.currentTimeMillis());
        searchAndRoute("Göttingen");
        waitUntil(() -> icons("lkw-warn-src").contains("lkw-warn-hazard"));
        assertTrue(icons("lkw-warn-src").contains("lkw-warn-hazard"));

        main.mainButtons.get(1).performClick();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = String.join("\n", items(list));
        assertTrue(text, text.contains("Baustelle") && text.contains("Sperrung"));
        List<TrafficEvent> traffic = main.selectedRoute().traffic;
        int slow = 0;
        while (traffic.get(slow).delaySeconds < 60) {
            slow++;
        }
        shadowOf(list.getListView()).performItemClick(slow);
        String message = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("+" + traffic.get(slow).delaySeconds / 60 + " min"));

        main.openMainMenu();
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(traffic.size(), menu.getIntExtra("traffic", -1));
    }
}
