/*
 * Robolectric tests of how MainActivity starts. Without the setup flag in the settings
 * preferences, it finishes and starts SetupActivity. With the flag, it loads a map style from the
 * stub server and writes style_day.json to the files directory. It is expected to load that style
 * again after the server is stopped. It must also draw its restriction icons again when the style
 * is reloaded. Each test starts its own StubServer and grants fine location in @Before, and stops
 * the server in @After. openMap writes the setup flag before it builds the activity.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import de.garlavia.stubs.StubServer;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import unnamed.GeoPoint;
import unnamed.RestrictionType;
import unnamed.RoadRestriction;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Started fresh for each test and stopped after it; one test stops it early so a second start
     * gets no answers from it.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Granted before any activity is built, so the permission is already held when
        // MainActivity starts.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Intent launch() {
        // The package manager's launcher intent for this package, the same kind of intent a
        // home-screen tap sends.
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("de.garlavia.app");
    }

    private static MainActivity openMap() throws InterruptedException {
        // commit() writes synchronously, so the flag is stored before the activity below is built
        // and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
        // The style loads asynchronously, so this polls up to 200 times at 50 ms, about 10 s. Each
        // round idles the main looper so that posted callbacks run. The method returns even if no
        // style arrived, and the callers' asserts then fail.
        for (int i = 0; i < 200 && (activity.map == null || activity.map.getStyle() == null); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void firstStartHandsOverToTheSetup() {
        // No setup flag is stored here, so the activity finishes itself and its next started
        // activity must be SetupActivity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(SetupActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherIntentOpensTheMapWithTheDayStyleForDriving() throws Exception {
        MainActivity activity = openMap();
        assertFalse(activity.isFinishing());
        assertTrue(activity.mapView.isShown());
        assertNotNull(activity.map.getStyle());
        JSONObject style = new JSONObject(activity.map.getStyle().getJson());
        assertEquals("liberty", style.getString("name"));
        // The first layer's background paint must carry the day colour.
        assertEquals("#EEE8D6", style.getJSONArray("layers").getJSONObject(0).getJSONObject("paint").getString("background-color"));
        assertTrue(style.getJSONObject("sources").has("lkw-dem"));
        assertTrue(new File(activity.getFilesDir(), "style_day.json").exists());
    }

    @Test
    public void styleComesFromTheWeekLongCacheWithoutTheServer() throws Exception {
        openMap();
        // With the server stopped, the second start must get the style without any request to it.
        server.stop();
        MainActivity again = openMap();
        assertEquals("liberty", new JSONObject(again.map.getStyle().getJson()).getString("name"));
    }

    @Test
    public void aStyleLoadedAgainGetsTheMapStateAndTheRestrictionIconsAgain() throws Exception {
        MainActivity activity = openMap();
        // A single height restriction is listed and drawn before the reload, so the new style has
        // to carry its marker and the icon image the marker names.
        activity.restrictions = List.of(new RoadRestriction("way/7", new GeoPoint(51.3127, 9.4797), null, RestrictionType.HEIGHT, 3.8,
                "Brücke", "", false, "Holländische Straße"));
        activity.renderRestrictions();
        Style first = activity.map.getStyle();
        activity.refreshMapState();
        // refreshMapState must produce a new Style object; waitUntil polls until getStyle()
        // returns an instance other than first.
        PodActivityTest.waitUntil(() -> activity.map.getStyle() != first);

        GeoJsonSource restrictions = activity.map.getStyle().getSourceAs("lkw-restr-src");
        // With a null filter the query applies no filter; the first feature's icon property names
        // the image that must exist in the reloaded style.
        Feature marker = restrictions.querySourceFeatures(null).get(0);
        assertNotNull(activity.map.getStyle().getImage(marker.getStringProperty("icon")));
    }
}
