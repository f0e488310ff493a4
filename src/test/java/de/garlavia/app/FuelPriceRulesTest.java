/*
 * Plain JUnit checks, without Robolectric, of pure helpers on the FuelStations singleton: reading
 * prices from JSON, building cache keys, and turning fuel codes and source names into display
 * text.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

import unnamed.FuelStations;
import unnamed.GeoPoint;

/** The rules the fuel price sources rest on: price reading, cache key, fuel names. */
public class FuelPriceRulesTest {

    private static final FuelStations FUEL = FuelStations.INSTANCE;

    @Test
    public void pricesAreReadInEuroAndOnlyBetweenThirtyCentAndFiveEuro() throws Exception {
        JSONObject prices = new JSONObject("{\"a\":1859,\"b\":\"1,659\",\"c\":50,\"d\":0.2,\"e\":false,\"f\":1.709}");
        // Traced cases: 1859 becomes 1.859 and "1,659" with a comma becomes 1.659. 50, 0.2, false
        // and a missing key all give null, 50 and 0.2 because they fall outside the range named in
        // the test.
        assertEquals(1.859, FUEL.optPrice("a", prices), 1e-9);
        assertEquals(1.659, FUEL.optPrice("b", prices), 1e-9);
        assertNull(FUEL.optPrice("c", prices));
        assertNull(FUEL.optPrice("d", prices));
        assertNull(FUEL.optPrice("e", prices));
        assertEquals(1.709, FUEL.optPrice("f", prices), 1e-9);
        assertNull(FUEL.optPrice("missing", prices));
        // A JSON null comes back as "", not as the string "null".
        assertEquals("", FUEL.optNonEmptyString("n", new JSONObject("{\"n\":null}")));
    }

    @Test
    public void cacheKeyRoundsThePointAndKeepsTheFuelOnlyInAustria() {
        // Both coordinates are rounded to two places (48.2082 to 48.21, 16.3738 to 16.37) and
        // followed by the radius; only the Vienna key keeps the fuel code on the end.
        assertEquals("48.21_16.37_10_e5", FUEL.cacheKey(new GeoPoint(48.2082, 16.3738), 10, "e5"));
        assertEquals("52.52_13.41_5", FUEL.cacheKey(new GeoPoint(52.52, 13.405), 5, "e5"));
    }

    @Test
    public void fuelTypeLabelsAndAttributions() {
        assertEquals("Super E5", FUEL.fuelTypeLabel("e5"));
        assertEquals("Super E10", FUEL.fuelTypeLabel("e10"));
        // An unlisted code such as "lpg" is expected to come back as "Diesel".
        assertEquals("Diesel", FUEL.fuelTypeLabel("lpg"));
        assertEquals("Preise: E-Control (spritpreisrechner.at)", FUEL.attribution("econtrol"));
        assertEquals("Tankstellen: © OpenStreetMap-Mitwirkende", FUEL.attribution("osm"));
    }
}
