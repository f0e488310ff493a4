/*
 * Plain JUnit test, without Robolectric, of the MapStyleKt helpers. It fetches the dark style JSON
 * while a StubServer runs, stops the server, and builds the navigation style from that text with
 * the flag true. It then checks the colours, the order of layers and the zoom limits in the
 * result.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.garlavia.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import unnamed.MapStyleKt;

public class MapStyleTest {

    /**
     * Linear search by id; an absent layer fails with an AssertionError naming the id instead of
     * returning null.
     */
    private static JSONObject layer(JSONArray layers, String id) throws Exception {
        for (int i = 0; i < layers.length(); i++) {
            if (layers.getJSONObject(i).getString("id").equals(id)) {
                return layers.getJSONObject(i);
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void nightStyleRecoloursMainRoadsAndSlipsTheReliefUnderWater() throws Exception {
        StubServer server = StubServer.start();
        String night = MapStyleKt.fetchStyleJson("https://tiles.openfreemap.org/styles/dark");
        server.stop();
        JSONArray layers = new JSONObject(MapStyleKt.buildNavStyleJson(night, true)).getJSONArray("layers");
        assertEquals("#9A6A35", layer(layers, "road_motorway").getJSONObject("paint").getString("line-color"));
        assertFalse(layer(layers, "road_motorway_casing").has("paint"));
        // Positions 2 and 3: the hillshade layer must sit directly before the water layer.
        assertEquals("lkw-hillshade", layers.getJSONObject(2).getString("id"));
        assertEquals("water", layers.getJSONObject(3).getString("id"));
        assertEquals(2.0, layer(layers, "place_label").getDouble("minzoom"), 0.0);
        assertFalse(layer(layers, "place_label").has("maxzoom"));
        assertEquals(13.0, layer(layers, "building").getDouble("minzoom"), 0.0);
    }
}
