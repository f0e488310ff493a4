/*
 * Stand-in for the report server ("Melde-Server") for speed cameras and hazards, here the driver's
 * own server as entered in the settings (prefs "cameras": serverUrl and serverToken), served under
 * <baseUrl>/melde-server. Its scripts take the server's token (a query parameter "token" or a body
 * field "token") and answer:
 * - GET ?s=&w=&n=&e= (blitzer.php): the cameras in the box as {"reports": [...]} with id, lat, lon,
 *   kind (fest, fest_weg with the OSM id of a fixed camera that is gone, hotspot, mobil), speed, ts
 *   and until (seconds) and official;
 * - POST ?places=1 JSON {name, kind, werk, lat, lon, note}: stores a works place a driver saved and
 *   answers {"ok": true} (a place without a name or position is refused with 400);
 * - GET ?places=1&s=&w=&n=&e=: the saved works places in the box as {"places": [...]};
 * - POST JSON {type, lat, lon, speed, road, bearing} (meldungen.php): stores the report and answers
 *   {"ok": true, "confirmed", "official"}; confirmed when an earlier report of the same type lies
 *   within 150 m, official when it lies within 150 m of a speed check the police announced.
 * It holds its fixed cameras, the fixed OSM cameras it knows as gone, hotspots, announced checks and
 * the reports it is sent. It knows the report types of its version (blitzer, stau, unfall, gefahr,
 * sperrung, baustelle) and refuses others with 400, a request without its token with 401, and
 * errors come as {"error": ...}.
 */
package de.garlavia.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ReportServerStub {

    public static final String PATH = "/melde-server";

    /** The token the server's owner gave the driver. */
    public static final String TOKEN = "melde-4711";

    /** The report types this server version knows. */
    public static final Set<String> TYPES = Set.of("blitzer", "stau", "unfall", "gefahr", "sperrung", "baustelle");

    private static ReportServerStub current;

    /** Every camera and report it holds, as it lists them (reports also keep type, road, bearing). */
    private final List<JSONObject> entries = new ArrayList<>();
    private int nextId = 1;

    /** The works places drivers saved (name, kind, werk, lat, lon, note). */
    private final List<JSONObject> places = new ArrayList<>();

    public static void install(StubServer server) throws IOException {
        ReportServerStub stub = new ReportServerStub();
        try {
            stub.table(System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            throw new IOException(e);
        }
        server.handle(PATH, stub::handle);
        current = stub;
    }

    private void table(long now) throws Exception {
        // Berlin: a fixed camera, an OSM camera that is gone, a hotspot.
        add(new JSONObject().put("kind", "fest").put("lat", 52.5100).put("lon", 13.3900).put("speed", 50).put("ts", now - 86400 * 30));
        add(new JSONObject().put("kind", "fest_weg").put("lat", 52.4500).put("lon", 13.5500).put("osm", 400003));
        add(new JSONObject().put("kind", "hotspot").put("lat", 52.5300).put("lon", 13.4200));
        // Mobile checks: one the police announced for today, one announced for yesterday, and a
        // driver's report of eight days ago.
        add(new JSONObject().put("kind", "mobil").put("type", "blitzer").put("lat", 52.5000).put("lon", 13.4500)
                .put("speed", 30).put("ts", now - 3600).put("until", now + 7200).put("official", 1));
        add(new JSONObject().put("kind", "mobil").put("type", "blitzer").put("lat", 52.4900).put("lon", 13.4000)
                .put("speed", 50).put("ts", now - 90000).put("until", now - 3600).put("official", 1));
        add(new JSONObject().put("kind", "mobil").put("type", "blitzer").put("lat", 52.5150).put("lon", 13.3600)
                .put("speed", 60).put("ts", now - 8 * 86400));
    }

    /** The stand-in of the server started last. */
    public static ReportServerStub current() {
        return current;
    }

    private synchronized void add(JSONObject entry) throws Exception {
        entries.add(entry.put("id", String.valueOf(nextId++)));
    }

    /** The reports the app sent, oldest first. */
    public synchronized List<JSONObject> reports() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : entries) {
            if (e.has("road")) {
                out.add(e);
            }
        }
        return out;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange.getRequestURI().getRawQuery());
        byte[] request = exchange.getRequestBody().readAllBytes();
        int code = 200;
        JSONObject answer;
        try {
            boolean post = exchange.getRequestMethod().equals("POST");
            JSONObject body = post ? new JSONObject(new String(request, StandardCharsets.UTF_8)) : new JSONObject();
            String token = post ? body.optString("token") : query.getOrDefault("token", "");
            if (!TOKEN.equals(token)) {
                code = 401;
                answer = new JSONObject().put("error", "Token ungültig");
            } else if (post && query.containsKey("places")) {
                answer = place(body);
                if (answer.has("error")) {
                    code = 400;
                }
            } else if (query.containsKey("places")) {
                answer = new JSONObject().put("places", placesIn(Double.parseDouble(query.get("s")), Double.parseDouble(query.get("w")),
                        Double.parseDouble(query.get("n")), Double.parseDouble(query.get("e"))));
            } else if (post) {
                String type = body.optString("type");
                if (!TYPES.contains(type)) {
                    code = 400;
                    answer = new JSONObject().put("error", "Unbekannte Meldungsart: " + type);
                } else {
                    answer = report(type, body);
                }
            } else {
                answer = new JSONObject().put("reports", box(Double.parseDouble(query.get("s")), Double.parseDouble(query.get("w")),
                        Double.parseDouble(query.get("n")), Double.parseDouble(query.get("e"))));
            }
        } catch (Exception e) {
            code = 400;
            answer = new JSONObject();
            try {
                answer.put("error", "Ungültige Anfrage");
            } catch (Exception ignored) {
                // put with a string key and value does not fail
            }
        }
        StubServer.send(exchange, code, answer.toString());
    }

    private synchronized JSONObject report(String type, JSONObject body) throws Exception {
        double lat = body.getDouble("lat");
        double lon = body.getDouble("lon");
        boolean confirmed = false;
        boolean official = false;
        for (JSONObject e : entries) {
            if (metres(lat, lon, e.getDouble("lat"), e.getDouble("lon")) <= 150) {
                confirmed |= e.has("road") && type.equals(e.optString("type"));
                official |= type.equals("blitzer") && e.optInt("official") == 1;
            }
        }
        add(new JSONObject().put("kind", type.equals("blitzer") ? "mobil" : "meldung").put("type", type)
                .put("lat", lat).put("lon", lon).put("speed", body.optInt("speed")).put("road", body.optString("road"))
                .put("bearing", body.optInt("bearing", -1)).put("ts", System.currentTimeMillis() / 1000)
                .put("official", official ? 1 : 0));
        return new JSONObject().put("ok", true).put("confirmed", confirmed).put("official", official);
    }

    /** The works places drivers saved, oldest first. */
    public synchronized List<JSONObject> places() {
        return new ArrayList<>(places);
    }

    private synchronized JSONObject place(JSONObject body) throws Exception {
        String name = body.optString("name").trim();
        if (name.isEmpty() || !body.has("lat") || !body.has("lon")) {
            return new JSONObject().put("error", "Name und Position fehlen");
        }
        places.add(new JSONObject().put("name", name).put("kind", body.optString("kind")).put("werk", body.optString("werk"))
                .put("lat", body.getDouble("lat")).put("lon", body.getDouble("lon")).put("note", body.optString("note")));
        return new JSONObject().put("ok", true);
    }

    /** The works places drivers saved that lie in the box. */
    private synchronized JSONArray placesIn(double s, double w, double n, double e) {
        JSONArray out = new JSONArray();
        for (JSONObject p : places) {
            double lat = p.optDouble("lat");
            double lon = p.optDouble("lon");
            if (lat >= s && lat <= n && lon >= w && lon <= e) {
                out.put(p);
            }
        }
        return out;
    }

    /** The cameras in the box (reports of other types are not cameras). */
    private synchronized JSONArray box(double s, double w, double n, double e) {
        JSONArray out = new JSONArray();
        for (JSONObject c : entries) {
            double lat = c.optDouble("lat");
            double lon = c.optDouble("lon");
            if (!c.optString("kind").equals("meldung") && lat >= s && lat <= n && lon >= w && lon <= e) {
                out.put(c);
            }
        }
        return out;
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6_371_000.0 * Math.asin(Math.sqrt(h));
    }
}
