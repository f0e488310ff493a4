/*
 * Checks PlaceParser on its own, with no server: reading places shared as JSON, loading saved
 * places from the "werk" preferences, matching points and queries to the known works sites, and
 * turning Overpass elements into named places. Each test calls the parser object directly and
 * compares names, kinds and positions.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.GeoPoint;
import unnamed.Place;
import unnamed.PlaceParser;
import unnamed.PlaceType;

/** The works directory: places shared by drivers, saved places, known works sites and OSM elements. */
@RunWith(RobolectricTestRunner.class)
public class PlaceParserTest {

    @Test
    public void sharedPlacesAreReadWithTheirSaverAndAnUnknownKindCountsAsLoading() {
        // The first entry has a note and a saver; the second has neither and an unknown kind.
        List<Place> places = PlaceParser.INSTANCE.parsePlacesJson("{\"places\":["
                + "{\"name\":\"Tor 9\",\"kind\":\"GATE\",\"lat\":51.362,\"lon\":6.735,\"note\":\"LKW-Einfahrt\",\"created_by\":\"Jan\"},"
                + "{\"name\":\"Rampe 3\",\"kind\":\"KRAN\",\"lat\":51.363,\"lon\":6.736}]}");
        assertEquals(2, places.size());
        Place gate = places.get(0);
        assertEquals(PlaceType.GATE, gate.getKind());
        assertEquals(new GeoPoint(51.362, 6.735), gate.getLocation());
        // The saver's name is appended after the note's own text.
        assertTrue(gate.getNote().startsWith("LKW-Einfahrt") && gate.getNote().endsWith("gespeichert von Jan"));
        // KRAN is not a known kind and becomes LOAD, and the missing note becomes an empty string.
        assertEquals(new Place("Rampe 3", PlaceType.LOAD, new GeoPoint(51.363, 6.736), "", true), places.get(1));
        assertTrue(PlaceParser.INSTANCE.parsePlacesJson("{}").isEmpty());
    }

    @Test
    public void brokenSavedPlacesGiveNone() {
        Context context = RuntimeEnvironment.getApplication();
        // Stores truncated JSON under "places"; loading returns an empty list instead of throwing.
        context.getSharedPreferences("werk", Context.MODE_PRIVATE).edit().putString("places", "[{").commit();
        assertTrue(PlaceParser.INSTANCE.loadSavedPlaces(context).isEmpty());
    }

    @Test
    public void theNearestKnownSiteIsTheOneWhoseRadiusPlusTwoKilometresHoldsThePoint() {
        assertEquals("thyssenkrupp Steel Hüttenheim (Grobblech, Tor 9)",
                PlaceParser.INSTANCE.findNearestPlant(new GeoPoint(51.3625, 6.7345)).getName());
        assertEquals("BASF", PlaceParser.INSTANCE.findNearestPlant(new GeoPoint(49.515, 8.46)).getName());
        // A point far from every known site lies within no site's radius plus 2 km, so there is no
        // match; a null point also gives null.
        assertNull(PlaceParser.INSTANCE.findNearestPlant(new GeoPoint(48.137, 11.575)));
        assertNull(PlaceParser.INSTANCE.findNearestPlant(null));
    }

    @Test
    public void aQueryNamingALaterSiteFindsThatSiteAndNotTheFirstOneSharingAWord() {
        assertEquals("thyssenkrupp Steel Hüttenheim (Grobblech, Tor 9)",
                PlaceParser.INSTANCE.cityQuery("Grobblech Hüttenheim Tor 9").getFirst().getName());
    }

    @Test
    public void osmElementsAreNamedOnceAndSortedWithoutTaglessOrUnplacedOnes() {
        // Six elements: a named node with a ref, an unnamed building way with a ref, a near copy
        // of the first, a node whose ref equals its name, a node without tags and a way without
        // center.
        List<Place> places = PlaceParser.INSTANCE.parseOverpassElements("{\"elements\":["
                + "{\"type\":\"node\",\"lat\":51.3620,\"lon\":6.7350,\"tags\":{\"name\":\"Werkstor\",\"ref\":\"9\"}},"
                + "{\"type\":\"way\",\"center\":{\"lat\":51.3630,\"lon\":6.7360},\"tags\":{\"building\":\"yes\",\"ref\":\"42\"}},"
                + "{\"type\":\"node\",\"lat\":51.3621,\"lon\":6.7351,\"tags\":{\"name\":\"werkstor (9)\"}},"
                + "{\"type\":\"node\",\"lat\":51.3640,\"lon\":6.7370,\"tags\":{\"name\":\"Anmeldung\",\"ref\":\"Anmeldung\"}},"
                + "{\"type\":\"node\",\"lat\":51.3650,\"lon\":6.7380},"
                + "{\"type\":\"way\",\"tags\":{\"name\":\"Halle 7\"}}]}");
        // A name is shown as "name (ref)", the ref is left out when it equals the name, an unnamed
        // building becomes "Gebäude" plus its ref, and the list comes back sorted by name.
        List<String> names = new ArrayList<>();
        for (Place p : places) {
            names.add(p.getName());
        }
        // the second "werkstor (9)" lies 13 m from the first and is dropped
        assertEquals(List.of("Anmeldung", "Gebäude 42", "Werkstor (9)"), names);
        // An object without an elements array gives an empty list.
        assertTrue(PlaceParser.INSTANCE.parseOverpassElements("{}").isEmpty());
    }
}
