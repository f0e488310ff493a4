/*
 * Calls the app's Kotlin suspend functions for the station search directly from Java, with no
 * activity; run() blocks in runBlocking until each call returns. The tests trace searchStations
 * through its sources: Tankerkönig with a key near Berlin, French data near Saarbrücken without
 * one, and E-Control in Vienna. Each checks PriceRequest fields: station order, answering sources,
 * keyMissing, fromCache, cooldownSeconds and errors. The FuelStations cache is cleared before each
 * test, while the cache and the tankerkoenigLastCall setting link calls within one test. The
 * fetchers, the loader and getJson are also checked on their own.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import de.garlavia.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Deferred;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ConfigException;
import unnamed.FuelPriceFetchCoroutineKt;
import unnamed.FuelStation;
import unnamed.FuelStations;
import unnamed.GeoPoint;
import unnamed.GeocodeTaskKt;
import unnamed.PriceRequest;
import unnamed.StationLoaderKt;
import unnamed.StationSearchCoroutineKt;

/** The fuel station search through the app's code against the fuel price stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FuelStationSearchTest {

    private static final String KEY = "00000000-1111-2222-3333-444444444444";
    /**
     * Three test points: two in Germany and one in Austria, which the tests use to pick the
     * answering source.
     */
    private static final GeoPoint BERLIN = new GeoPoint(52.52, 13.405);
    private static final GeoPoint SAARBRUECKEN = new GeoPoint(49.2354, 6.9969);
    private static final GeoPoint VIENNA = new GeoPoint(48.2082, 16.3738);

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // The singleton's cache survives between tests; clearing it keeps fromCache false on each
        // test's first search.
        FuelStations.INSTANCE.getCache().clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The same preferences file the search reads the key from and stamps tankerkoenigLastCall
     * into, as the tests below check.
     */
    private SharedPreferences settings() {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** Runs a suspend call of the app to its end; the raw Continuation spares Kotlin's wildcards. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T run(Function2<CoroutineScope, Continuation, Object> block) throws Exception {
        // The empty context makes runBlocking run the block on the calling thread and return its
        // result. The cast to T is unchecked, so a wrong T fails with ClassCastException where the
        // caller uses the value.
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2) block);
    }

    private PriceRequest search(GeoPoint center, int radiusKm, String fuelType, boolean force) throws Exception {
        // From Java, a Kotlin suspend function takes the Continuation as its last argument, which
        // is why c is passed last.
        return run((scope, c) -> StationSearchCoroutineKt.searchStations(center, radiusKm, fuelType, force, context, c));
    }

    /**
     * Keeps the stations' order, so comparing lists checks both names and sequence.
     */
    private static List<String> names(List<FuelStation> stations) {
        List<String> out = new ArrayList<>();
        for (FuelStation s : stations) {
            out.add(s.name);
        }
        return out;
    }

    @Test
    public void searchWithOwnKeyGivesTankerkoenigStationsNearestFirstWithPrices() throws Exception {
        // Spaces around the key must not stop the Tankerkönig request. apply() writes to disk
        // later, but the in-memory preferences show the key at once.
        settings().edit().putString("tankerkoenigKey", " " + KEY + " ").apply();
        PriceRequest result = search(BERLIN, 5, "diesel", false);
        assertEquals(List.of("Spritpreis-Tankerkönig"), result.successfulSources);
        assertEquals(List.of("ARAL Tankstelle", "Shell Berlin Chausseestraße", "TotalEnergies Berlin",
                "JET Berlin Potsdamer Straße"), names(result.stations));
        FuelStation aral = result.stations.get(0);
        assertEquals("tankerkoenig", aral.source);
        assertEquals("Holzmarktstraße 12, 10179 Berlin", aral.address);
        // Prices that are present come through as euros; a fuel a station lacks stays null (e10 of
        // the fourth) rather than 0.
        assertEquals(1.689, aral.diesel, 1e-9);
        assertEquals(1.729, aral.e10, 1e-9);
        assertEquals(Boolean.FALSE, result.stations.get(2).isOpen);
        assertNull(result.stations.get(3).e10);
        assertFalse(result.keyMissing);
        assertFalse(result.fromCache);
        // A real request stamps the time of the call.
        assertTrue(settings().getLong("tankerkoenigLastCall", 0L) > 0L);
    }

    @Test
    public void fourDigitPostCodeGetsItsLeadingZeroBack() throws Exception {
        settings().edit().putString("tankerkoenigKey", KEY).apply();
        // The Dresden station's address must come back with the postcode "01099".
        PriceRequest result = search(new GeoPoint(51.05, 13.74), 10, "diesel", false);
        assertEquals("Bautzner Straße 10, 01099 Dresden", result.stations.get(0).address);
    }

    @Test
    public void forcedRefreshWithinTheMinuteKeepsTheCachedStationsAndTellsTheWait() throws Exception {
        settings().edit().putString("tankerkoenigKey", KEY).apply();
        PriceRequest first = search(BERLIN, 5, "diesel", false);
        long lastCall = settings().getLong("tankerkoenigLastCall", 0L);
        // A forced search inside the minute makes no new request: the stamp is unchanged, the
        // stations are the cached ones, and cooldownSeconds lies between 1 and 60.
        PriceRequest again = search(BERLIN, 5, "diesel", true);
        assertTrue(again.fromCache);
        assertTrue(again.cooldownSeconds > 0 && again.cooldownSeconds <= 60);
        assertEquals(first.stations, again.stations);
        assertEquals(lastCall, settings().getLong("tankerkoenigLastCall", 0L));
        // An unforced search also reads the cache but reports no cooldown, since it did not ask
        // for a refresh.
        PriceRequest plain = search(BERLIN, 5, "diesel", false);
        assertTrue(plain.fromCache);
        assertEquals(0, plain.cooldownSeconds);
    }

    @Test
    public void cooldownIsTheRestOfTheMinuteSinceTheLastCallRoundedUp() {
        // With no stamp, the 0L default counts as long ago and there is no wait. With a stamp 15.5
        // s old, 60 − 15.5 = 44.5 rounds up to 45; 44 is also accepted in case another half second
        // passes before the read. At 61 s the wait is 0.
        assertEquals(0, FuelStations.INSTANCE.tankerkoenigWaitSeconds(context));
        settings().edit().putLong("tankerkoenigLastCall", System.currentTimeMillis() - 15_500L).apply();
        int wait = FuelStations.INSTANCE.tankerkoenigWaitSeconds(context);
        assertTrue(String.valueOf(wait), wait == 45 || wait == 44);
        settings().edit().putLong("tankerkoenigLastCall", System.currentTimeMillis() - 61_000L).apply();
        assertEquals(0, FuelStations.INSTANCE.tankerkoenigWaitSeconds(context));
    }

    @Test
    public void withoutKeyInBerlinNoSourceAnswersAndTheSearchFails() throws Exception {
        try {
            // fail() throws AssertionError, which the ConfigException catch does not swallow.
            search(BERLIN, 5, "diesel", false);
            fail();
        } catch (ConfigException e) {
            assertEquals("Tankstellen gerade nicht abrufbar – bitte später noch einmal versuchen", e.getMessage());
        }
        // The stamp stays 0, so no Tankerkönig call was counted without a key.
        assertEquals(0L, settings().getLong("tankerkoenigLastCall", 0L));
    }

    @Test
    public void withoutKeyNearTheFrenchBorderFrenchPricesComeWithTheKeyHint() throws Exception {
        // Without a key near the French border, the search still returns stations and sets
        // keyMissing so the key hint can be shown.
        PriceRequest result = search(SAARBRUECKEN, 10, "e5", false);
        assertTrue(result.keyMissing);
        assertEquals(List.of("Open Charge Map"), result.successfulSources);
        assertEquals(2, result.stations.size());
        FuelStation forbach = result.stations.get(0);
        assertEquals("france", forbach.source);
        assertEquals("Route de Sarrebruck, 57600 Forbach", forbach.address);
        // No SP95 at this station: its SP98 price stands in for E5.
        assertEquals(1.899, forbach.e5, 1e-9);
        assertTrue(forbach.truckAccess);
        assertTrue(forbach.hasAdBlue);
        // Truck access is a per-station flag: true for the first station, false for the second.
        assertFalse(result.stations.get(1).truckAccess);
    }

    @Test
    public void inViennaEControlGivesThePriceOfTheChosenFuel() throws Exception {
        // In Vienna only E-Control answers, and the order of the four stations is fixed.
        PriceRequest result = search(VIENNA, 10, "diesel", false);
        assertEquals(List.of("E-Control (eigene Kraftstoffliste)"), result.successfulSources);
        assertFalse(result.keyMissing);
        assertEquals(List.of("Turmöl Wien Triester Straße", "BP Wien Praterstraße", "OMV Wien Wiedner Gürtel",
                "Eni Salzburg"), names(result.stations));
        FuelStation bp = result.stations.get(1);
        assertEquals("econtrol", bp.source);
        assertEquals("Praterstraße 70, 1020 Wien", bp.address);
        assertEquals(1.559, bp.diesel, 1e-9);
        assertNull(bp.e5);
        Pair<List<FuelStation>, String> e5 =
                run((scope, c) -> FuelPriceFetchCoroutineKt.fetchEControlStations(VIENNA, "e5", c));
        FuelStation cheapestSuper = e5.getFirst().get(0);
        assertEquals("Turmöl Wien Triester Straße", cheapestSuper.name);
        assertEquals(1.599, cheapestSuper.e5, 1e-9);
        assertNull(cheapestSuper.diesel);
    }

    @Test
    public void whenNoSourceAnswersTheLastStationsStayWithTheErrors() throws Exception {
        PriceRequest first = search(VIENNA, 10, "diesel", false);
        // With the server stopped, the forced search falls back to the earlier stations and
        // reports one error prefixed with its source.
        server.stop();
        PriceRequest again = search(VIENNA, 10, "diesel", true);
        assertTrue(again.fromCache);
        assertEquals(first.stations, again.stations);
        assertEquals(1, again.errors.size());
        assertTrue(again.errors.get(0), again.errors.get(0).startsWith("E-Control: "));
        // The OpenStreetMap fetcher returns its failure as a null list with a message, not as an
        // exception.
        Pair<List<FuelStation>, String> osm = run((scope, c) -> GeocodeTaskKt.fetchOsmStations(BERLIN, 2, c));
        assertNull(osm.getFirst());
        assertEquals("OpenStreetMap: Kein Overpass-Server erreichbar", osm.getSecond());
    }

    @Test
    public void refusedKeyComesBackAsTheSourceError() throws Exception {
        Pair<List<FuelStation>, String> result =
                run((scope, c) -> FuelPriceFetchCoroutineKt.fetchTankerkoenigStations(BERLIN, 5, "kein-schluessel", c));
        assertNull(result.getFirst());
        assertEquals("Tankerkönig: apikey nicht angegeben, falsch, oder im falschen Format", result.getSecond());
    }

    @Test
    public void serverErrorMessageBecomesTheExceptionMessage() {
        try {
            // The error text from the server's reply becomes the ConfigException message. The
            // catch takes any Exception so that a different type fails the instanceof check rather
            // than escaping the test.
            FuelStations.INSTANCE.getJson("https://data.economie.gouv.fr/api/explore/v2.1/catalog/datasets/"
                    + "prix-des-carburants-en-france-flux-instantane-v2/records?where=x&limit=100");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ConfigException);
            assertEquals("ODSQL query is malformed: x", e.getMessage());
        }
    }

    @Test
    public void stationLoaderAsksEverySourceAndAlwaysOpenStreetMap() throws Exception {
        // loadStations starts one Deferred per source in the given scope and returns them paired
        // with the source names; with these arguments only "tankerkoenig" and "osm" are expected.
        List<Pair<String, Deferred<Object>>> tasks = run((scope, c) ->
                StationLoaderKt.loadStations(scope, true, false, false, BERLIN, 2, KEY, "", c));
        List<String> sources = new ArrayList<>();
        for (Pair<String, Deferred<Object>> task : tasks) {
            sources.add(task.getFirst());
        }
        assertEquals(List.of("tankerkoenig", "osm"), sources);
        @SuppressWarnings("unchecked")
        Pair<List<FuelStation>, String> osm = (Pair<List<FuelStation>, String>) tasks.get(1).getSecond().getCompleted();
        assertEquals(List.of("ARAL Tankstelle", "Shell Berlin Chausseestraße"), names(osm.getFirst()));
        FuelStation aral = osm.getFirst().get(0);
        // OpenStreetMap stations get an id prefixed "osm-" and carry the truck and AdBlue flags,
        // but no prices.
        assertEquals("osm-node1001", aral.id);
        assertTrue(aral.truckAccess);
        assertTrue(aral.hasAdBlue);
        assertNull(aral.diesel);
    }
}
