/*
 * Stand-in for the Overpass API mirrors the app asks in parallel (POST form data=<query>):
 * overpass-api.de, overpass.kumi.systems and overpass.private.coffee, each at /api/interpreter.
 * All three answer from one table of OpenStreetMap elements it holds: the fuel stations of
 * FuelPriceStub's table (amenity=fuel nodes), roadworks (construction ways and hazard nodes),
 * truck-restriction ways and nodes (maxweight, maxheight, hgv=..., height restrictors), a
 * school and a kindergarten, speed cameras (highway=speed_camera nodes) in Berlin, and two works
 * sites in Salzgitter (landuse=industrial ways with their gates, barrier=gate nodes).
 *
 * It reads the part of Overpass QL the app sends: settings ([out:json][timeout:N];), one statement
 * or a union "( stmt; stmt; ... );" of node/way/nwr statements with tag filters
 * ([key], [!key], ["key"="v"], ["key"!="v"], ["key"~"re"], ["key"!~"re"], [~"keyre"~"valuere"])
 * and at most one area filter ((around:metres,lat,lon), around a line (around:metres,lat1,lon1,lat2,lon2,...)
 * or (south,west,north,east); without one the statement asks the whole map), and "out" with tags,
 * geom (a way's points as "geometry" and its "bounds"), center (a way's bounds centre), ids.
 * Anything else is refused with 400 as Overpass does for a static error.
 *
 * Like the real mirrors, a mirror can be out of service for part of the map: the table of outages
 * says which mirror answers which area with which error (overpass-api.de times out for the
 * Frankfurt cell 50.10-50.15 N, 8.65-8.70 E with 504), so a query touching that area fails on that
 * mirror only. Every request is recorded (mirror, status, query) for the tests to read.
 */
package de.garlavia.stubs;

import static de.garlavia.stubs.StubServer.query;
import static de.garlavia.stubs.StubServer.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class OverpassStub {

    /** The mirrors (hosts) the stand-in serves, each at /api/interpreter. */
    public static final List<String> MIRRORS =
            List.of("overpass-api.de", "overpass.kumi.systems", "overpass.private.coffee");

    /** An OSM node (one point) or way (its points in order) with its tags. */
    public record Element(String type, long id, List<double[]> points, Map<String, String> tags) {
    }

    /** An area a mirror cannot serve: queries touching it get [status] with [remark]. */
    public record Outage(String mirror, double south, double west, double north, double east, int status, String remark) {
    }

    /** One request a mirror received and the status it answered. */
    public record Request(String mirror, int status, String query) {
    }

    static final List<Element> ELEMENTS = new ArrayList<>();

    static final List<Outage> OUTAGES = List.of(
            new Outage("overpass-api.de", 50.10, 8.65, 50.15, 8.70, 504,
                    "runtime error: Query timed out in \"query\" at line 1 after 30 seconds."));

    private static final List<Request> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    static {
        for (FuelPriceStub.Station s : FuelPriceStub.STATIONS) {
            Map<String, String> tags = new LinkedHashMap<>();
            tags.put("amenity", "fuel");
            if (!s.name().isEmpty()) {
                tags.put("name", s.name());
                tags.put("brand", s.brand());
            }
            tags.put("addr:street", s.street());
            if (!s.houseNumber().isEmpty()) {
                tags.put("addr:housenumber", s.houseNumber());
            }
            tags.put("addr:postcode", s.postCode());
            tags.put("addr:city", s.city());
            if (s.hgv()) {
                tags.put("hgv", "yes");
            }
            if (s.adBlue()) {
                tags.put("fuel:adblue", "yes");
            }
            ELEMENTS.add(new Element("node", s.id(), List.of(new double[]{s.lat(), s.lon()}), tags));
        }
        // Roadworks in Kassel (cell 51.30-51.35 N, 9.45-9.50 E).
        way(100001, tags("highway", "motorway", "construction", "minor", "ref", "A 7", "name", "Autobahn 7"),
                51.3105, 9.4720, 51.3150, 9.4740, 51.3200, 9.4760, 51.3250, 9.4780, 51.3300, 9.4790);
        // Crosses the cell's east edge (9.50) into the next cell.
        way(100002, tags("highway", "construction", "construction", "primary", "name", "Leipziger Straße"),
                51.3120, 9.4950, 51.3125, 9.4990, 51.3130, 9.5030, 51.3135, 9.5070);
        node(100003, tags("hazard", "construction"), 51.3400, 9.4600);
        // Not roadworks on a road the app asks for: a footway, a road without construction, a path.
        way(100004, tags("highway", "footway", "construction", "yes"), 51.3150, 9.4650, 51.3160, 9.4660);
        way(100005, tags("highway", "residential", "name", "Kölnische Straße"), 51.3170, 9.4700, 51.3180, 9.4750);
        way(100006, tags("highway", "construction", "construction", "path"), 51.3190, 9.4610, 51.3195, 9.4620);
        // Roadworks in Frankfurt (cell 50.10-50.15 N, 8.65-8.70 E), where overpass-api.de times out.
        way(100011, tags("highway", "motorway", "construction", "minor", "ref", "A 5"),
                50.1100, 8.6600, 50.1200, 8.6650, 50.1300, 8.6690);
        // Truck restrictions in Kassel.
        way(200001, tags("highway", "secondary", "maxweight", "7.5", "name", "Fuldabrücke"),
                51.3160, 9.4900, 51.3170, 9.4920);
        way(200002, tags("highway", "residential", "hgv", "destination", "name", "Wolfsschlucht"),
                51.3180, 9.4850, 51.3190, 9.4870);
        node(200003, tags("barrier", "height_restrictor", "maxheight", "3.8"), 51.3210, 9.4830);
        // Truck restrictions on the roads of ValhallaStub from Hann. Münden through Witzenhausen to
        // Göttingen, each on the road's line: the 3.5 m railway underpass of the B 80 at Hann. Münden,
        // a 7.5 t Werra bridge on the B 80 before Witzenhausen and the B 27 closed to hazmat.
        way(200011, tags("highway", "primary", "ref", "B 80", "maxheight", "3.5", "name", "Bahnunterführung"),
                51.40740, 9.69459, 51.40710, 9.69591);
        way(200012, tags("highway", "primary", "ref", "B 80", "bridge", "yes", "maxweight", "7.5"),
                51.36760, 9.81009, 51.36700, 9.81121);
        way(200013, tags("highway", "primary", "ref", "B 27", "hazmat", "no"),
                51.44076, 9.88620, 51.44314, 9.88690);
        // A school and a kindergarten in Kassel.
        node(300001, tags("amenity", "school", "name", "Grundschule Wesertor"), 51.3220, 9.4910);
        way(300002, tags("amenity", "kindergarten", "name", "Kita Sonnenschein"),
                51.3230, 9.4800, 51.3230, 9.4810, 51.3240, 9.4810, 51.3240, 9.4800, 51.3230, 9.4800);
        // Speed cameras in Berlin (outside the app's offline table) and one in Potsdam.
        node(400001, tags("highway", "speed_camera", "maxspeed", "50"), 52.5219, 13.4132);
        node(400002, tags("highway", "speed_camera", "maxspeed", "80 km/h"), 52.4986, 13.3180);
        node(400003, tags("highway", "speed_camera"), 52.4500, 13.5500);
        node(400004, tags("highway", "speed_camera", "maxspeed", "30"), 52.3906, 13.0645);
        // Truck parking on the A 7 north of Kassel (Kassel-Nord to Hann. Münden) and beside it.
        way(500001, tags("amenity", "parking", "hgv", "designated", "capacity", "40", "name", "Parkplatz Kassel-Nord"),
                51.3600, 9.4900, 51.3600, 9.4930, 51.3620, 9.4930, 51.3620, 9.4900, 51.3600, 9.4900);
        // The rest area's parking beside it, with its truck spaces, counts as the same place.
        node(500002, tags("highway", "rest_area", "toilets", "yes", "name", "Rastplatz Kassel-Nord"), 51.3625, 9.4920);
        node(500003, tags("amenity", "truck_stop", "shower", "yes", "restaurant", "yes", "fee", "yes", "capacity:hgv", "120",
                "operator", "Autohof Lutterberg"), 51.3900, 9.5850);
        way(500004, tags("highway", "services", "name", "Rasthof Göttingen", "capacity:hgv", "60", "fee", "no"),
                51.4970, 9.8700, 51.4970, 9.8740, 51.4990, 9.8740, 51.4990, 9.8700, 51.4970, 9.8700);
        node(500005, tags("amenity", "parking", "parking", "truck", "access", "private", "name", "Spedition Hof"), 51.3700, 9.5100);
        node(500006, tags("highway", "rest_area", "hgv", "no", "name", "Picknickplatz"), 51.3800, 9.5300);
        // Truck parking without a name in Frankfurt, where overpass-api.de times out.
        node(500007, tags("amenity", "parking", "hgv", "yes", "capacity", "viele"), 50.1200, 8.6800);
        // Two works sites in Salzgitter-Watenstedt, each with its gates (one of them a lift gate).
        way(600001, tags("landuse", "industrial", "name", "Salzgitter Flachstahl", "operator", "Salzgitter AG"),
                52.1600, 10.3800, 52.1600, 10.4100, 52.1800, 10.4100, 52.1800, 10.3800, 52.1600, 10.3800);
        node(600002, tags("barrier", "gate", "name", "Tor 1", "description", "LKW-Anmeldung"), 52.1600, 10.3950);
        node(600003, tags("barrier", "lift_gate", "ref", "4", "name", "Tor Nord"), 52.1800, 10.3900);
        way(600011, tags("landuse", "industrial", "name", "Alstom Werk Salzgitter"),
                52.1450, 10.3600, 52.1450, 10.3750, 52.1550, 10.3750, 52.1550, 10.3600, 52.1450, 10.3600);
        node(600012, tags("barrier", "gate", "name", "Werkstor Alstom"), 52.1450, 10.3680);
    }

    private OverpassStub() {
    }

    public static void install(StubServer server) {
        REQUESTS.clear();
        for (String mirror : MIRRORS) {
            server.handle("/" + mirror + "/api/interpreter", exchange -> answer(mirror, exchange));
        }
    }

    /** The requests the mirrors received since the server started, oldest first. */
    public static List<Request> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    private static void answer(String mirror, HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = query(body);
        form.putAll(query(exchange.getRequestURI().getRawQuery()));
        String data = form.getOrDefault("data", "");
        Query query;
        try {
            query = Query.parse(data);
        } catch (IllegalArgumentException e) {
            REQUESTS.add(new Request(mirror, 400, data));
            send(exchange, 400, "text/plain", "Error: line 1: static error: " + e.getMessage());
            return;
        }
        for (Outage o : OUTAGES) {
            if (o.mirror.equals(mirror) && query.touches(o)) {
                REQUESTS.add(new Request(mirror, o.status, data));
                send(exchange, o.status, "text/plain", o.remark);
                return;
            }
        }
        REQUESTS.add(new Request(mirror, 200, data));
        send(exchange, 200, "application/json; charset=utf-8", query.run().toString());
    }

    // ----------------------------------------------------------------------------- query

    /** A tag filter of a statement. */
    private record Filter(String key, Pattern keyPattern, String op, String value) {
        boolean test(Map<String, String> tags) {
            if (keyPattern != null) {
                Pattern v = Pattern.compile(value);
                for (Map.Entry<String, String> e : tags.entrySet()) {
                    if (keyPattern.matcher(e.getKey()).find() && v.matcher(e.getValue()).find()) {
                        return true;
                    }
                }
                return false;
            }
            String actual = tags.get(key);
            return switch (op) {
                case "has" -> actual != null;
                case "!has" -> actual == null;
                case "=" -> value.equals(actual);
                case "!=" -> !value.equals(actual);
                case "~" -> actual != null && Pattern.compile(value).matcher(actual).find();
                case "!~" -> actual == null || !Pattern.compile(value).matcher(actual).find();
                default -> false;
            };
        }
    }

    /** A node/way/nwr statement: tag filters and an area (bbox, or around as a centre and radius). */
    private record Statement(String type, List<Filter> filters, double[] bbox, double[] around) {
        boolean matches(Element e) {
            if (!type.equals("nwr") && !type.equals(e.type)) {
                return false;
            }
            for (Filter f : filters) {
                if (!f.test(e.tags)) {
                    return false;
                }
            }
            if (bbox != null) {
                return touchesBox(e.points, bbox[0], bbox[1], bbox[2], bbox[3]);
            }
            if (around != null && around.length > 3) {
                // around a line: an element counts by its points' distance to the line's segments
                for (double[] p : e.points) {
                    if (metres(line(around), p[0], p[1]) <= around[0]) {
                        return true;
                    }
                }
                return false;
            }
            if (around != null) {
                return metres(e.points, around[1], around[2]) <= around[0];
            }
            return true;
        }

        /** The statement's area as south, west, north, east. */
        double[] box() {
            if (bbox != null) {
                return bbox;
            }
            if (around == null) {
                return new double[]{-90, -180, 90, 180};
            }
            double s = 90, w = 180, n = -90, e = -180;
            for (double[] p : line(around)) {
                double dLat = around[0] / 111_195.0;
                double dLon = dLat / Math.max(0.01, Math.cos(Math.toRadians(p[0])));
                s = Math.min(s, p[0] - dLat);
                n = Math.max(n, p[0] + dLat);
                w = Math.min(w, p[1] - dLon);
                e = Math.max(e, p[1] + dLon);
            }
            return new double[]{s, w, n, e};
        }
    }

    private record Query(List<Statement> statements, List<String> out) {

        static Query parse(String text) {
            String q = text.trim();
            if (q.isEmpty()) {
                throw new IllegalArgumentException("empty query");
            }
            // settings: [out:json][timeout:30];
            boolean json = false;
            int i = 0;
            while (i < q.length() && q.charAt(i) == '[') {
                int end = closing(q, i, '[', ']');
                String setting = q.substring(i + 1, end).trim();
                if (setting.equals("out:json")) {
                    json = true;
                } else if (!setting.matches("timeout:\\d+|maxsize:\\d+")) {
                    throw new IllegalArgumentException("unknown setting [" + setting + "]");
                }
                i = end + 1;
            }
            if (i > 0) {
                if (i >= q.length() || q.charAt(i) != ';') {
                    throw new IllegalArgumentException("';' expected after the settings");
                }
                i++;
            }
            if (!json) {
                throw new IllegalArgumentException("the stand-in answers [out:json] only");
            }
            List<String> parts = split(q.substring(i));
            if (parts.size() != 2 || !parts.get(1).startsWith("out")) {
                throw new IllegalArgumentException("one statement or union and one out expected");
            }
            String body = parts.get(0);
            List<Statement> statements = new ArrayList<>();
            if (body.startsWith("(")) {
                int end = closing(body, 0, '(', ')');
                if (end != body.length() - 1) {
                    throw new IllegalArgumentException("';' expected after the union");
                }
                for (String s : split(body.substring(1, end))) {
                    statements.add(statement(s));
                }
            } else {
                statements.add(statement(body));
            }
            List<String> out = List.of(parts.get(1).substring(3).trim().split("\\s+"));
            for (String mode : out) {
                if (!mode.isEmpty() && !mode.matches("\\d+") && !List.of("tags", "geom", "center", "qt", "body", "ids", "meta", "skel").contains(mode)) {
                    throw new IllegalArgumentException("unknown out mode " + mode);
                }
            }
            return new Query(statements, out);
        }

        boolean touches(Outage o) {
            for (Statement s : statements) {
                double[] b = s.box();
                if (b[0] <= o.north && b[2] >= o.south && b[1] <= o.east && b[3] >= o.west) {
                    return true;
                }
            }
            return false;
        }

        JsonObject run() {
            Map<String, Element> found = new LinkedHashMap<>();
            for (Statement s : statements) {
                for (Element e : ELEMENTS) {
                    if (s.matches(e)) {
                        found.putIfAbsent(e.type + e.id, e);
                    }
                }
            }
            // a number in out is the most elements given
            long limit = out.stream().filter(m -> m.matches("\\d+")).mapToLong(Long::parseLong).findFirst().orElse(Long.MAX_VALUE);
            JsonArray elements = new JsonArray();
            for (Element e : found.values()) {
                if (elements.size() >= limit) {
                    break;
                }
                elements.add(json(e));
            }
            JsonObject result = new JsonObject();
            result.addProperty("version", 0.6);
            result.addProperty("generator", "Overpass API (stand-in)");
            result.add("elements", elements);
            return result;
        }

        private JsonObject json(Element e) {
            JsonObject o = new JsonObject();
            o.addProperty("type", e.type);
            o.addProperty("id", e.id);
            if (e.type.equals("node")) {
                o.addProperty("lat", e.points.get(0)[0]);
                o.addProperty("lon", e.points.get(0)[1]);
            } else {
                double s = 90, w = 180, n = -90, east = -180;
                for (double[] p : e.points) {
                    s = Math.min(s, p[0]);
                    n = Math.max(n, p[0]);
                    w = Math.min(w, p[1]);
                    east = Math.max(east, p[1]);
                }
                if (out.contains("center")) {
                    JsonObject c = new JsonObject();
                    c.addProperty("lat", (s + n) / 2);
                    c.addProperty("lon", (w + east) / 2);
                    o.add("center", c);
                }
                if (out.contains("geom")) {
                    JsonObject bounds = new JsonObject();
                    bounds.addProperty("minlat", s);
                    bounds.addProperty("minlon", w);
                    bounds.addProperty("maxlat", n);
                    bounds.addProperty("maxlon", east);
                    o.add("bounds", bounds);
                    JsonArray geometry = new JsonArray();
                    for (double[] p : e.points) {
                        JsonObject g = new JsonObject();
                        g.addProperty("lat", p[0]);
                        g.addProperty("lon", p[1]);
                        geometry.add(g);
                    }
                    o.add("geometry", geometry);
                }
            }
            if (!out.contains("ids") && !out.contains("skel")) {
                JsonObject tags = new JsonObject();
                e.tags.forEach(tags::addProperty);
                o.add("tags", tags);
            }
            return o;
        }
    }

    private static final Pattern TYPE = Pattern.compile("(node|way|nwr)");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private static Statement statement(String text) {
        String s = text.trim();
        int i = 0;
        while (i < s.length() && Character.isLetter(s.charAt(i))) {
            i++;
        }
        String type = s.substring(0, i);
        if (!TYPE.matcher(type).matches()) {
            throw new IllegalArgumentException("unknown statement '" + type + "'");
        }
        List<Filter> filters = new ArrayList<>();
        double[] bbox = null;
        double[] around = null;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '[') {
                int end = closing(s, i, '[', ']');
                filters.add(filter(s.substring(i + 1, end).trim()));
                i = end + 1;
            } else if (c == '(') {
                int end = closing(s, i, '(', ')');
                String area = s.substring(i + 1, end).replace(" ", "");
                boolean isAround = area.startsWith("around:");
                String[] numbers = (isAround ? area.substring(7) : area).split(",");
                double[] values = new double[numbers.length];
                for (int k = 0; k < numbers.length; k++) {
                    if (!NUMBER.matcher(numbers[k]).matches()) {
                        throw new IllegalArgumentException("number expected in (" + area + ")");
                    }
                    values[k] = Double.parseDouble(numbers[k]);
                }
                if (isAround && values.length >= 3 && values.length % 2 == 1) {
                    around = values;
                } else if (!isAround && values.length == 4) {
                    if (values[0] > values[2]) {
                        throw new IllegalArgumentException("south must not be north of north in (" + area + ")");
                    }
                    bbox = values;
                } else {
                    throw new IllegalArgumentException("bbox or around expected, got (" + area + ")");
                }
                i = end + 1;
            } else if (Character.isWhitespace(c)) {
                i++;
            } else {
                throw new IllegalArgumentException("unexpected '" + c + "' in " + s);
            }
        }
        return new Statement(type, filters, bbox, around);
    }

    /** The inside of one [...] filter. */
    private static Filter filter(String f) {
        if (f.startsWith("~")) {
            List<String> t = tokens(f.substring(1));
            if (t.size() != 3 || !t.get(1).equals("~")) {
                throw new IllegalArgumentException("[~\"key\"~\"value\"] expected, got [" + f + "]");
            }
            return new Filter(null, Pattern.compile(t.get(0)), "~", t.get(2));
        }
        boolean negated = f.startsWith("!");
        List<String> t = tokens(negated ? f.substring(1) : f);
        if (t.size() == 1) {
            return new Filter(t.get(0), null, negated ? "!has" : "has", null);
        }
        if (negated || t.size() != 3 || !List.of("=", "!=", "~", "!~").contains(t.get(1))) {
            throw new IllegalArgumentException("tag filter expected, got [" + f + "]");
        }
        return new Filter(t.get(0), null, t.get(1), t.get(2));
    }

    /** Splits a filter into quoted or bare words and the operators =, !=, ~, !~. */
    private static List<String> tokens(String f) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < f.length()) {
            char c = f.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (i < f.length() && f.charAt(i) != '"') {
                    if (f.charAt(i) == '\\' && i + 1 < f.length()) {
                        i++;
                    }
                    sb.append(f.charAt(i++));
                }
                if (i >= f.length()) {
                    throw new IllegalArgumentException("unterminated string in [" + f + "]");
                }
                i++;
                out.add(sb.toString());
            } else if (f.startsWith("!=", i) || f.startsWith("!~", i)) {
                out.add(f.substring(i, i + 2));
                i += 2;
            } else if (c == '=' || c == '~') {
                out.add(String.valueOf(c));
                i++;
            } else {
                int start = i;
                while (i < f.length() && "=~!\" ".indexOf(f.charAt(i)) < 0) {
                    i++;
                }
                out.add(f.substring(start, i));
            }
        }
        return out;
    }

    /** Splits at ';' outside quotes, brackets and parentheses; empty parts are dropped. */
    private static List<String> split(String text) {
        List<String> out = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == '(' || c == '[') {
                depth++;
            } else if (c == ')' || c == ']') {
                depth--;
            } else if (c == ';' && depth == 0) {
                String part = text.substring(start, i).trim();
                if (!part.isEmpty()) {
                    out.add(part);
                }
                start = i + 1;
            }
        }
        if (quoted || depth != 0) {
            throw new IllegalArgumentException("unbalanced quotes or brackets");
        }
        if (!text.substring(start).trim().isEmpty()) {
            throw new IllegalArgumentException("';' expected at the end");
        }
        return out;
    }

    /** Index of the bracket closing the one at [open], skipping quoted text. */
    private static int closing(String text, int open, char opening, char closingChar) {
        int depth = 0;
        boolean quoted = false;
        for (int i = open; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == opening) {
                depth++;
            } else if (c == closingChar && --depth == 0) {
                return i;
            }
        }
        throw new IllegalArgumentException("'" + closingChar + "' expected");
    }

    // ------------------------------------------------------------------------- geometry

    /** Whether a node lies in the box or a way has a point in it or a segment crossing it. */
    private static boolean touchesBox(List<double[]> points, double s, double w, double n, double e) {
        for (double[] p : points) {
            if (p[0] >= s && p[0] <= n && p[1] >= w && p[1] <= e) {
                return true;
            }
        }
        for (int k = 0; k + 1 < points.size(); k++) {
            if (clips(points.get(k), points.get(k + 1), s, w, n, e)) {
                return true;
            }
        }
        return false;
    }

    /** Liang-Barsky: whether segment a-b passes through the box. */
    private static boolean clips(double[] a, double[] b, double s, double w, double n, double e) {
        double t0 = 0;
        double t1 = 1;
        double dx = b[1] - a[1];
        double dy = b[0] - a[0];
        double[] p = {-dx, dx, -dy, dy};
        double[] q = {a[1] - w, e - a[1], a[0] - s, n - a[0]};
        for (int k = 0; k < 4; k++) {
            if (p[k] == 0) {
                if (q[k] < 0) {
                    return false;
                }
            } else {
                double t = q[k] / p[k];
                if (p[k] < 0) {
                    t0 = Math.max(t0, t);
                } else {
                    t1 = Math.min(t1, t);
                }
                if (t0 > t1) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Shortest distance in metres from a point to a node or to a way's segments. */
    private static double metres(List<double[]> points, double lat, double lon) {
        double kx = 111_195.0 * Math.cos(Math.toRadians(lat));
        double ky = 111_195.0;
        double best = Double.MAX_VALUE;
        for (int k = 0; k < points.size(); k++) {
            double ax = (points.get(k)[1] - lon) * kx;
            double ay = (points.get(k)[0] - lat) * ky;
            best = Math.min(best, greatCircle(lat, lon, points.get(k)[0], points.get(k)[1]));
            if (k + 1 < points.size()) {
                double bx = (points.get(k + 1)[1] - lon) * kx;
                double by = (points.get(k + 1)[0] - lat) * ky;
                double len = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
                if (len > 0) {
                    double t = Math.max(0, Math.min(1, -(ax * (bx - ax) + ay * (by - ay)) / len));
                    best = Math.min(best, Math.hypot(ax + t * (bx - ax), ay + t * (by - ay)));
                }
            }
        }
        return best;
    }

    /** Great-circle distance in metres, as FuelPriceStub measures its stations. */
    private static double greatCircle(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6_371_000.0 * Math.asin(Math.sqrt(h));
    }

    /** The points of an around filter (radius, lat1, lon1, lat2, lon2, ...). */
    private static List<double[]> line(double[] around) {
        List<double[]> points = new ArrayList<>();
        for (int k = 1; k + 1 < around.length; k += 2) {
            points.add(new double[]{around[k], around[k + 1]});
        }
        return points;
    }

    // ---------------------------------------------------------------------------- table

    private static Map<String, String> tags(String... keyValues) {
        Map<String, String> out = new LinkedHashMap<>();
        for (int k = 0; k < keyValues.length; k += 2) {
            out.put(keyValues[k], keyValues[k + 1]);
        }
        return out;
    }

    private static void node(long id, Map<String, String> tags, double lat, double lon) {
        ELEMENTS.add(new Element("node", id, List.of(new double[]{lat, lon}), tags));
    }

    private static void way(long id, Map<String, String> tags, double... latLon) {
        List<double[]> points = new ArrayList<>();
        for (int k = 0; k < latLon.length; k += 2) {
            points.add(new double[]{latLon[k], latLon[k + 1]});
        }
        ELEMENTS.add(new Element("way", id, points, tags));
    }

    // ------------------------------------------------------------------------------ http

}
