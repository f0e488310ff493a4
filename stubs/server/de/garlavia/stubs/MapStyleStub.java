/*
 * Stand-in for the map style server (tiles.openfreemap.org/styles/<name>): it holds a day style
 * ("liberty") and a night style ("dark") with the layer ids the app recolours and the 3D buildings
 * the 3D toggle shows, and serves each by name; an unknown name is not found.
 */
package de.garlavia.stubs;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Serves two fixed, much reduced style documents by name. Unlike the served styles, they have only
 * a few layers and no sprite or glyphs entries.
 */
public final class MapStyleStub {

    static final Map<String, String> STYLES = Map.of(
            "liberty", style("liberty", "#F8F4F0", "#E9AC77"),
            "dark", style("dark", "#0E1116", "#4D3A26"));

    private MapStyleStub() {
    }

    private static String style(String name, String background, String motorway) {
        return """
                {"version":8,"name":"%s",
                 "sources":{"openmaptiles":{"type":"vector","url":"https://tiles.openfreemap.org/planet"}},
                 "layers":[
                  {"id":"background","type":"background","paint":{"background-color":"%s"}},
                  {"id":"park","type":"fill","source":"openmaptiles","source-layer":"park"},
                  {"id":"water","type":"fill","source":"openmaptiles","source-layer":"water"},
                  {"id":"building","type":"fill","source":"openmaptiles","source-layer":"building","minzoom":14},
                  {"id":"building-3d","type":"fill-extrusion","source":"openmaptiles","source-layer":"building","minzoom":14},
                  {"id":"road_motorway_casing","type":"line","source":"openmaptiles","source-layer":"transportation"},
                  {"id":"road_motorway","type":"line","source":"openmaptiles","source-layer":"transportation","paint":{"line-color":"%s"}},
                  {"id":"road_trunk_primary","type":"line","source":"openmaptiles","source-layer":"transportation"},
                  {"id":"place_label","type":"symbol","source":"openmaptiles","source-layer":"place","minzoom":3,"maxzoom":16}
                 ]}""".formatted(name, background, motorway);
    }

    public static void install(StubServer server) {
        server.handle("/tiles.openfreemap.org/styles/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String style = STYLES.get(path.substring(path.lastIndexOf('/') + 1));
            byte[] body = (style != null ? style : "not found").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(style != null ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
