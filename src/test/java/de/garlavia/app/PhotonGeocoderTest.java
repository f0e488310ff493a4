/*
 * Checks the app's Photon geocoder against the stub server: forward search through the suspend
 * search call, and reverse lookup and label lists built by calling httpGet and parseGeocodeResults
 * directly. LanguageManager.languageCode is static, so setUp and tearDown both set it to German;
 * the language test changes it, which would otherwise leak into later tests. The tests pin how
 * labels are put together from the parts a hit has, how hits at one spot collapse, how empty
 * answers and refused requests are reported, and how street names are normalised for comparison.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import de.garlavia.stubs.StubServer;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ConfigException;
import unnamed.Customer;
import unnamed.GeoPoint;
import unnamed.LanguageManager;
import unnamed.PhotonGeocoder;
import unnamed.PhotonGeocoderKt;

/** The address search and reverse geocoding through the app's Photon client against the Photon stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhotonGeocoderTest {

    private StubServer server;
    /**
     * One geocoder per test instance; the helpers read its base URL and language to build their
     * URLs.
     */
    private final PhotonGeocoder geocoder = new PhotonGeocoder();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        LanguageManager.languageCode = "de";
    }

    @After
    public void tearDown() {
        LanguageManager.languageCode = "de";
        server.stop();
    }

    /** Runs a suspend call of the app to its end; the raw Continuation spares Kotlin's wildcards. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T run(Function2<CoroutineScope, Continuation, Object> block) throws Exception {
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2) block);
    }

    private Pair<Customer, String> search(String query) throws Exception {
        // search gives the first hit as a place paired with its country code, or null when nothing
        // matched.
        return run((scope, c) -> geocoder.search(query, c));
    }

    /** The reverse lookup as the app asks it (ContinuationTask stage 10): the first place's label. */
    private String reverse(GeoPoint point) {
        // Builds the reverse URL by hand, lon before lat, with the geocoder's own language, then
        // parses the body the same way as a search answer.
        List<Pair<Customer, String>> hits = PhotonGeocoderKt.parseGeocodeResults(geocoder, geocoder.httpGet(
                geocoder.getBaseUrl() + "/reverse?lon=" + point.lon + "&lat=" + point.lat
                        + "&lang=" + geocoder.getLanguage() + "&limit=1"));
        return hits.isEmpty() ? null : hits.get(0).getFirst().getLabel();
    }

    private List<String> labels(String query) {
        List<String> out = new ArrayList<>();
        for (Pair<Customer, String> hit : PhotonGeocoderKt.parseGeocodeResults(geocoder,
                geocoder.httpGet(geocoder.getBaseUrl() + "/api/?q=" + query + "&lang=de&limit=10"))) {
            out.add(hit.getFirst().getLabel());
        }
        return out;
    }

    @Test
    public void searchGivesTheMatchingPlaceWithItsLabelPositionAndCountry() throws Exception {
        Pair<Customer, String> hit = search("Hauptbahnhof Berlin");
        assertEquals(new Customer(new GeoPoint(52.5251, 13.3694), "Berlin Hauptbahnhof, Europaplatz 1, 10557 Berlin"),
                hit.getFirst());
        // The second half of the pair is the hit's country code.
        assertEquals("DE", hit.getSecond());
    }

    @Test
    public void reverseGeocodingGivesTheNearestPlacesLabel() {
        assertEquals("Brandenburger Tor, Pariser Platz, 10117 Berlin", reverse(new GeoPoint(52.5160, 13.3790)));
    }

    @Test
    public void labelsSkipWhatIsMissingAndFallBackToTheState() {
        // a house without a name starts with its street; a town without postcode or city shows its state
        assertEquals(List.of("Hauptstraße 5, 10827 Berlin", "Hauptstraße, 10827 Berlin", "Hauptstraße 5, 69117 Heidelberg"),
                labels("hauptstr"));
        // Dillingen has neither postcode nor city, so its state closes the label.
        assertEquals(List.of("Dillingen/Saar, Saarland"), labels("dillingen"));
    }

    @Test
    public void placesAtTheSameSpotAreShownOnce() {
        assertEquals(List.of("Berlin Hauptbahnhof, Europaplatz 1, 10557 Berlin"), labels("europaplatz"));
    }

    @Test
    public void onlyGermanyInGermanIsLeftOutAndOtherAppLanguagesAskInEnglish() throws Exception {
        // In German an Austrian place keeps its country, Österreich, at the end of the label.
        assertEquals("Stephansdom, Stephansplatz 3, 1010 Wien, Österreich", search("stephansdom").getFirst().getLabel());
        LanguageManager.languageCode = "fr";
        // Any app language other than German is asked in English, so French becomes en.
        assertEquals("en", geocoder.getLanguage());
        assertEquals("Stephansdom, Stephansplatz 3, 1010 Wien, Austria", search("stephansdom").getFirst().getLabel());
        // In English even German places carry their country; only German places asked in German
        // leave it out.
        assertEquals("Brandenburger Tor, Pariser Platz, 10117 Berlin, Germany", search("brandenburger tor").getFirst().getLabel());
    }

    @Test
    public void nothingFoundGivesNoResult() throws Exception {
        assertNull(search("Mondstation"));
        // A point at sea gives no reverse hit, so the helper returns null.
        assertNull(reverse(new GeoPoint(54.5, 3.0)));
    }

    @Test
    public void aRefusedSearchThrowsWithTheStatus() throws Exception {
        try {
            // An empty query makes the stub refuse with 400, and search throws a ConfigException
            // whose German message carries the status.
            search("");
            fail();
        } catch (ConfigException e) {
            assertEquals("Suche: Fehler 400", e.getMessage());
        }
    }

    @Test
    public void streetNamesAreNormalisedForComparing() {
        // Trims, lowercases and expands the abbreviation str. to strasse.
        assertEquals("hauptstrasse 5", geocoder.normalizeStreet(" Hauptstr. 5 "));
        // ß becomes ss and Straße becomes strasse, so both spellings compare equal.
        assertEquals("grosse strasse", geocoder.normalizeStreet("Große Straße"));
    }
}
