/*
 * Stand-in for the Photon geocoder (photon.komoot.io) the address search calls:
 * - /api?q&lat&lon&limit&lang&layer: search; every word of q must begin a word of a place's name,
 *   street, house number, postcode, city or country; with lat/lon the nearest places come first,
 * - /reverse?lat&lon&limit&radius&lang: the places nearest to the point within radius km (1 km
 *   unless given), nearest first.
 * It holds a small table of places (name, street, house number, postcode, city, state, country in
 * German and English, coordinates, OSM key and value, Photon's type) and answers in Photon's GeoJSON
 * FeatureCollection, the country named in the asked language. Like Photon it refuses a search
 * without q and a language it does not know with 400.
 */
package de.garlavia.stubs;

import static de.garlavia.stubs.StubServer.query;
import static de.garlavia.stubs.StubServer.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Requests pass through install, which checks lang, q, lat and lon before anything else. search or
 * reverse then filter and order PLACES, using words for the prefix match and meters for the
 * haversine distance. collection cuts the list to limit and writes each place as a GeoJSON point,
 * leaving out its empty fields.
 */
public final class PhotonStub {

    /** One place; empty strings are fields the place has not. */
    record Place(long osmId, String osmKey, String osmValue, String type, String name, String street,
                 String houseNumber, String postCode, String city, String state, String countryCode,
                 double lat, double lon) {
    }

    static final Map<String, String[]> COUNTRIES = Map.of(
            "DE", new String[]{"Deutschland", "Germany", "Allemagne"},
            "AT", new String[]{"Österreich", "Austria", "Autriche"},
            "FR", new String[]{"Frankreich", "France", "France"});

    static final Set<String> LANGUAGES = Set.of("default", "de", "en", "fr");

    static final List<Place> PLACES = List.of(
            new Place(3856100103L, "railway", "station", "house", "Berlin Hauptbahnhof", "Europaplatz", "1",
                    "10557", "Berlin", "Berlin", "DE", 52.5251, 13.3694),
            new Place(3856100104L, "public_transport", "station", "house", "Berlin Hauptbahnhof", "Europaplatz", "1",
                    "10557", "Berlin", "Berlin", "DE", 52.5251, 13.3694),
            new Place(518071791L, "tourism", "attraction", "house", "Brandenburger Tor", "Pariser Platz", "",
                    "10117", "Berlin", "Berlin", "DE", 52.5163, 13.3777),
            new Place(2962712081L, "place", "house", "house", "", "Hauptstraße", "5",
                    "10827", "Berlin", "Berlin", "DE", 52.4880, 13.3530),
            new Place(4614770L, "highway", "secondary", "street", "Hauptstraße", "", "",
                    "10827", "Berlin", "Berlin", "DE", 52.4885, 13.3525),
            new Place(1368544261L, "place", "house", "house", "", "Hauptstraße", "5",
                    "69117", "Heidelberg", "Baden-Württemberg", "DE", 49.4119, 8.7070),
            new Place(240075430L, "industrial", "port", "house", "Containerterminal Altenwerder", "Am Ballinkai", "1",
                    "21129", "Hamburg", "Hamburg", "DE", 53.5030, 9.9350),
            new Place(62422L, "place", "town", "city", "Dillingen/Saar", "", "",
                    "", "", "Saarland", "DE", 49.3550, 6.7290),
            new Place(28489620L, "amenity", "place_of_worship", "house", "Stephansdom", "Stephansplatz", "3",
                    "1010", "Wien", "Wien", "AT", 48.2085, 16.3731),
            new Place(160843911L, "landuse", "port", "house", "Port autonome de Strasbourg", "Rue du Port du Rhin", "25",
                    "67000", "Strasbourg", "Grand Est", "FR", 48.5720, 7.7840),
            // towns inside the Valhalla stand-in's road graph, so a found stop can be routed
            new Place(27381L, "place", "city", "city", "Kassel", "", "",
                    "34117", "Kassel", "Hessen", "DE", 51.3127, 9.4797),
            new Place(4066510L, "highway", "primary", "street", "Holländische Straße", "", "",
                    "", "", "Hessen", "DE", 51.3131, 9.4801),
            new Place(27382L, "place", "city", "city", "Göttingen", "", "",
                    "37073", "Göttingen", "Niedersachsen", "DE", 51.5413, 9.9158),
            new Place(27383L, "place", "town", "city", "Witzenhausen", "", "",
                    "37213", "Witzenhausen", "Hessen", "DE", 51.3426, 9.8573));

    private PhotonStub() {
    }

    public static void install(StubServer server) {
        server.handle("/photon.komoot.io/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring("/photon.komoot.io".length());
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String lang = q.getOrDefault("lang", "default");
            if (!LANGUAGES.contains(lang)) {
                send(exchange, 400, message("language " + lang + " is not supported, supported languages are: default, de, en, fr"));
            } else if (path.equals("/api") || path.equals("/api/")) {
                String text = q.getOrDefault("q", "").trim();
                if (text.isEmpty()) {
                    send(exchange, 400, message("missing search term 'q': /?q=berlin"));
                } else {
                    send(exchange, 200, search(text, q, lang).toString());
                }
            } else if (path.equals("/reverse") || path.equals("/reverse/")) {
                if (!q.containsKey("lat") || !q.containsKey("lon")) {
                    send(exchange, 400, message("missing mandatory parameters lat and lon"));
                } else {
                    send(exchange, 200, reverse(q, lang).toString());
                }
            } else {
                send(exchange, 404, message("unknown endpoint " + path));
            }
        });
    }

    static JsonObject search(String text, Map<String, String> q, String lang) {
        List<String> words = words(text);
        String layer = q.get("layer");
        List<Place> hits = new ArrayList<>();
        for (Place p : PLACES) {
            List<String> own = words(String.join(" ", p.name(), p.street(), p.houseNumber(), p.postCode(), p.city(),
                    String.join(" ", COUNTRIES.get(p.countryCode()))));
            boolean all = words.stream().allMatch(w -> own.stream().anyMatch(o -> o.startsWith(w)));
            if (all && (layer == null || layer.equals(p.type()))) {
                hits.add(p);
            }
        }
        if (q.containsKey("lat") && q.containsKey("lon")) {
            double lat = Double.parseDouble(q.get("lat"));
            double lon = Double.parseDouble(q.get("lon"));
            // Hits are ordered by distance alone, whereas Photon weighs the position against each
            // place's importance, so there a near but minor place need not come first.
            hits.sort(Comparator.comparingDouble(p -> meters(lat, lon, p)));
        }
        return collection(hits, Integer.parseInt(q.getOrDefault("limit", "10")), lang);
    }

    static JsonObject reverse(Map<String, String> q, String lang) {
        double lat = Double.parseDouble(q.get("lat"));
        double lon = Double.parseDouble(q.get("lon"));
        double radius = Double.parseDouble(q.getOrDefault("radius", "1")) * 1000.0;
        List<Place> near = new ArrayList<>();
        for (Place p : PLACES) {
            if (meters(lat, lon, p) <= radius) {
                near.add(p);
            }
        }
        near.sort(Comparator.comparingDouble(p -> meters(lat, lon, p)));
        return collection(near, Integer.parseInt(q.getOrDefault("limit", "1")), lang);
    }

    static JsonObject collection(List<Place> places, int limit, String lang) {
        // For "default" this stub takes column 0, the German name, for every country, so a French
        // place reads "Frankreich"; Photon's default gives the country's local name instead.
        int column = lang.equals("en") ? 1 : lang.equals("fr") ? 2 : 0;
        JsonArray features = new JsonArray();
        for (Place p : places.subList(0, Math.min(limit, places.size()))) {
            JsonObject props = new JsonObject();
            // Every feature is marked as a node, streets included, while Photon gives W for places
            // taken from OSM ways and R for relations.
            props.addProperty("osm_type", "N");
            props.addProperty("osm_id", p.osmId());
            props.addProperty("osm_key", p.osmKey());
            props.addProperty("osm_value", p.osmValue());
            props.addProperty("type", p.type());
            put(props, "name", p.name());
            put(props, "street", p.street());
            put(props, "housenumber", p.houseNumber());
            put(props, "postcode", p.postCode());
            put(props, "city", p.city());
            put(props, "state", p.state());
            props.addProperty("countrycode", p.countryCode());
            props.addProperty("country", COUNTRIES.get(p.countryCode())[column]);
            JsonArray coordinates = new JsonArray();
            coordinates.add(p.lon());
            coordinates.add(p.lat());
            JsonObject geometry = new JsonObject();
            geometry.addProperty("type", "Point");
            geometry.add("coordinates", coordinates);
            JsonObject feature = new JsonObject();
            feature.addProperty("type", "Feature");
            feature.add("geometry", geometry);
            feature.add("properties", props);
            features.add(feature);
        }
        JsonObject out = new JsonObject();
        out.addProperty("type", "FeatureCollection");
        out.add("features", features);
        return out;
    }

    private static void put(JsonObject props, String key, String value) {
        if (!value.isEmpty()) {
            props.addProperty(key, value);
        }
    }

    private static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                out.add(w);
            }
        }
        return out;
    }

    private static double meters(double lat, double lon, Place p) {
        double dLat = Math.toRadians(p.lat() - lat);
        double dLon = Math.toRadians(p.lon() - lon);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.lat())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000.0 * Math.asin(Math.sqrt(h));
    }

    private static String message(String text) {
        JsonObject out = new JsonObject();
        out.addProperty("message", text);
        return out.toString();
    }

}
