/*
 * Tests MainActivity's route planning state. requestRoute sets the rerouting flag and shows the
 * reroute badge. A second request made while one is running is parked in pendingRouteUpdate and
 * run once the first finishes. The refreshRoutes coroutine is driven synchronously with
 * runBlocking, which lets the test read its results from the activity: restrictions per route, the
 * current restrictions, and the cleared running flag.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import de.garlavia.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import unnamed.CurrentOrder;
import unnamed.FeatureMatch;
import unnamed.OverpassRestrictions;
import unnamed.Route;
import unnamed.RouteRefreshCoroutineKt;
import unnamed.RoutingClient;
import unnamed.Customer;
import unnamed.LanguageManager;
import unnamed.RouteUpdateKind;

/** Route planning to the destination (routeSearch): routes, summary, choosing an alternative, rerouting; the routes' restrictions (refreshRoutes). */
@RunWith(RobolectricTestRunner.class)
public class RouteStateTest {

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        LanguageManager.languageCode = "de";
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("de.garlavia.app");
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Every search in this class starts at Kassel.
        activity.currentPosition = RoutingTest.KASSEL;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper and sleeps 20 ms until rerouting clears or ten seconds pass. A timeout
     * does not fail here; the assertions afterwards do. The last idle runs whatever the finished
     * search posted.
     */
    private void waitForSearch() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        } while (activity.rerouting && System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aRerouteKeepsOneRouteAndRunsAQueuedRequestAfterwards() throws Exception {
        // The destination and the navigating flag are set directly, so requestRoute has a target
        // without going through the search field.
        activity.activeRoute = new CurrentOrder(new Customer(RoutingTest.GOETTINGEN, "Göttingen"), null, null);
        activity.navigating = true;

        activity.requestRoute(RouteUpdateKind.REROUTE);
        assertTrue(activity.rerouting);
        assertEquals(View.VISIBLE, activity.getRerouteBadge().getVisibility());
        // The second request arrives while the reroute is running, so it is queued rather than
        // started.
        activity.requestRoute(RouteUpdateKind.REFRESH);
        assertEquals(RouteUpdateKind.REFRESH, activity.pendingRouteUpdate);
        // The first wait ends the reroute, the idle starts the queued refresh, and the second wait
        // lets the refresh finish.
        waitForSearch();
        ShadowLooper.idleMainLooper();
        waitForSearch();

        assertNull(activity.pendingRouteUpdate);
        assertFalse(activity.rerouting);
        assertEquals(View.GONE, activity.getRerouteBadge().getVisibility());
        // After both updates exactly one route remains, with no alternatives kept.
        assertEquals(1, activity.routes.size());
        assertTrue(activity.distanceMeters > 40000);
    }

    @Test
    public void refreshingTheRoutesFindsTheRestrictionsOnThem() throws Exception {
        // The Overpass tile cache is emptied, so the restrictions come from fresh tiles rather
        // than from an earlier test's cache.
        OverpassRestrictions.INSTANCE.getTileCache().clear();
        // The route comes from the routing client directly, by car through Witzenhausen, and is
        // then installed and selected without starting a search.
        Route route = new RoutingClient().fetchRoutes(RestrictionsTest.HANN_MUENDEN, RestrictionsTest.GOETTINGEN, RestrictionsTest.CAR,
                0, "", RestrictionsTest.WITZENHAUSEN, "through", null, List.of(), false, false).get(0);
        activity.routes = List.of(route);
        activity.selectRoute(0, false, false);
        // The flag is set by hand as if a refresh had begun; the final assertion shows that
        // refreshRoutes clears it.
        activity.routeRefreshRunning = true;

        // runBlocking runs the suspending refreshRoutes to completion on this thread, passing the
        // continuation through, with the activity's current refresh id.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2<CoroutineScope, Continuation, Object>) (scope, c) ->
                RouteRefreshCoroutineKt.refreshRoutes(activity.routes, false, activity, activity.routeRefreshId, null, 0.0, c));

        StringBuilder ids = new StringBuilder();
        for (FeatureMatch m : activity.routeRestrictions.get(route)) ids.append(m.feature.id).append(' ');
        // The matches are listed in order, each id followed by a space, so both the set and the
        // order of height, weight and hazmat restrictions are fixed.
        assertEquals("w200011-HEIGHT w200012-WEIGHT w200013-HAZMAT ", ids.toString());
        assertEquals(3, activity.currentRestrictions.size());
        assertFalse(activity.routeRefreshRunning);
    }
}
