/*
 * Stand-in for the fuel price and fuel station servers the fuel search calls:
 * - Tankerkönig (creativecommons.tankerkoenig.de/json/list.php?lat&lng&rad&sort&type&apikey),
 * - E-Control's Spritpreisrechner (api.e-control.at/sprit/1.0/search/gas-stations/by-address?
 *   latitude&longitude&fuelType&includeClosed),
 * - the French open data of fuel prices (data.economie.gouv.fr, dataset
 *   prix-des-carburants-en-france-flux-instantane-v2, records?where=within_distance(...)&limit).
 * The Overpass mirrors (amenity=fuel around a point) are OverpassStub, which serves this table's
 * stations as OSM nodes.
 * It holds a small table of stations in Germany, Austria and France and answers every query from it:
 * the stations of the service's country within the asked radius of the asked point, filtered and
 * sorted as the service does, in the service's JSON shape. Any well-formed UUID counts as a
 * Tankerkönig key (the real server also knows which keys are registered).
 */
package de.garlavia.stubs;

import static de.garlavia.stubs.StubServer.query;
import static de.garlavia.stubs.StubServer.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the three fuel services from the one fixed STATIONS table by filtering on country and km
 * distance and building each service's JSON shape. The prices never change between calls, unlike
 * the live services. Only the French update times move, following the clock.
 */
public final class FuelPriceStub {

    /** One station; prices in euro per litre, null where the station does not sell that fuel. */
    record Station(long id, String country, String name, String brand, String street, String houseNumber,
                   String postCode, String city, double lat, double lon, Double diesel, Double e5, Double e10,
                   Double sp98, boolean open, boolean hgv, boolean adBlue, int minutesSinceUpdate) {
    }

    static final List<Station> STATIONS = List.of(
            new Station(1001, "DE", "ARAL Tankstelle", "ARAL", "Holzmarktstraße", "12", "10179", "Berlin",
                    52.5125, 13.4210, 1.689, 1.789, 1.729, null, true, true, true, 4),
            new Station(1002, "DE", "Shell Berlin Chausseestraße", "Shell", "Chausseestraße", "50", "10115", "Berlin",
                    52.5310, 13.3830, 1.659, 1.779, 1.719, null, true, false, false, 11),
            new Station(1003, "DE", "TotalEnergies Berlin", "TotalEnergies", "Landsberger Allee", "100", "10249", "Berlin",
                    52.5270, 13.4600, 1.649, 1.769, 1.709, null, false, false, true, 30),
            new Station(1004, "DE", "JET Berlin Potsdamer Straße", "JET", "Potsdamer Straße", "150", "10783", "Berlin",
                    52.4960, 13.3600, 1.639, 1.759, null, null, true, false, false, 2),
            new Station(1005, "DE", "ESSO Dresden", "ESSO", "Bautzner Straße", "10", "01099", "Dresden",
                    51.0640, 13.7530, 1.699, 1.809, 1.749, null, true, true, false, 7),
            new Station(1006, "DE", "Globus Saarbrücken", "Globus", "Saarbrücker Straße", "2", "66130", "Saarbrücken",
                    49.2050, 7.0020, 1.619, 1.739, 1.679, null, true, true, true, 15),
            new Station(2001, "AT", "OMV Wien Wiedner Gürtel", "OMV", "Wiedner Gürtel", "2", "1040", "Wien",
                    48.1860, 16.3760, 1.579, 1.629, null, null, true, true, true, 9),
            new Station(2002, "AT", "BP Wien Praterstraße", "BP", "Praterstraße", "70", "1020", "Wien",
                    48.2170, 16.3930, 1.559, 1.619, null, null, true, false, false, 21),
            new Station(2003, "AT", "Turmöl Wien Triester Straße", "Turmöl", "Triester Straße", "40", "1100", "Wien",
                    48.1700, 16.3500, 1.529, 1.599, null, null, false, true, false, 40),
            new Station(2004, "AT", "Eni Salzburg", "Eni", "Vogelweiderstraße", "1", "5020", "Salzburg",
                    47.8130, 13.0550, 1.589, 1.649, null, null, true, false, false, 5),
            new Station(57600001, "FR", "", "", "Route de Sarrebruck", "", "57600", "Forbach",
                    49.1900, 6.9050, 1.719, null, 1.769, 1.899, true, true, true, 35),
            new Station(57350002, "FR", "", "", "Rue de Sarrebruck", "", "57350", "Stiring-Wendel",
                    49.2000, 6.9300, 1.699, 1.829, 1.759, 1.909, true, false, false, 3),
            new Station(67100003, "FR", "", "", "Route du Rhin", "", "67100", "Strasbourg",
                    48.5730, 7.7900, 1.689, 1.819, 1.749, 1.899, true, true, false, 12),
            new Station(75015004, "FR", "", "", "Rue de Vaugirard", "300", "75015", "Paris",
                    48.8400, 2.2950, 1.799, 1.899, 1.859, 1.969, true, false, false, 8));

    private static final Pattern UUID = Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    private static final Pattern WITHIN = Pattern.compile(
            "within_distance\\(\\s*geom\\s*,\\s*geom'POINT\\(\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\)'\\s*,\\s*([\\d.]+)\\s*(km|m)\\s*\\)");

    private FuelPriceStub() {
    }

    public static void install(StubServer server) {
        server.handle("/creativecommons.tankerkoenig.de/json/list.php", exchange -> {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            send(exchange, 200, tankerkoenig(q).toString());
        });
        server.handle("/api.e-control.at/sprit/1.0/search/gas-stations/by-address", exchange -> {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String fuelType = q.getOrDefault("fuelType", "");
            // GAS passes this check, but eControlPrice has no price for it, so every Austrian
            // station comes back with an empty prices array. E-Control answers GAS with its
            // natural-gas stations and their prices.
            if (!fuelType.equals("DIE") && !fuelType.equals("SUP") && !fuelType.equals("GAS")) {
                send(exchange, 400, message("fuelType must be one of DIE, SUP, GAS"));
                return;
            }
            try {
                double lat = Double.parseDouble(q.get("latitude"));
                double lon = Double.parseDouble(q.get("longitude"));
                send(exchange, 200, eControl(lat, lon, fuelType, Boolean.parseBoolean(q.get("includeClosed"))).toString());
            } catch (NullPointerException | NumberFormatException e) {
                send(exchange, 400, message("latitude and longitude are required"));
            }
        });
        server.handle("/data.economie.gouv.fr/api/explore/v2.1/catalog/datasets/prix-des-carburants-en-france-flux-instantane-v2/records", exchange -> {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            int limit = Integer.parseInt(q.getOrDefault("limit", "10"));
            if (limit < 1 || limit > 100) {
                send(exchange, 400, frenchError("Invalid value for limit API parameter: " + limit + " was found but 1 <= limit <= 100 is expected."));
                return;
            }
            // Only this one within_distance form is understood. Any other ODSQL filter gets the
            // malformed-query 400 here, even one the real API accepts. Because find() looks only
            // for this part, any extra conditions around it are ignored.
            Matcher m = WITHIN.matcher(q.getOrDefault("where", ""));
            if (!m.find()) {
                send(exchange, 400, frenchError("ODSQL query is malformed: " + q.getOrDefault("where", "")));
                return;
            }
            double meters = Double.parseDouble(m.group(3)) * (m.group(4).equals("km") ? 1000 : 1);
            send(exchange, 200, france(Double.parseDouble(m.group(2)), Double.parseDouble(m.group(1)), meters, limit).toString());
        });
    }

    static JsonObject tankerkoenig(Map<String, String> q) {
        JsonObject out = new JsonObject();
        String key = q.getOrDefault("apikey", "");
        if (!UUID.matcher(key).matches()) {
            return error(out, "apikey nicht angegeben, falsch, oder im falschen Format");
        }
        double lat;
        double lng;
        double rad;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lng = Double.parseDouble(q.get("lng"));
            rad = Double.parseDouble(q.get("rad"));
        } catch (NullPointerException | NumberFormatException e) {
            return error(out, "lat, lng und rad müssen Zahlen sein");
        }
        if (rad <= 0 || rad > 25) {
            return error(out, "Radius muss zwischen 0 und 25 km liegen");
        }
        String type = q.getOrDefault("type", "all");
        String sort = q.getOrDefault("sort", "dist");
        if (!List.of("all", "diesel", "e5", "e10").contains(type)) {
            return error(out, "type muss all, diesel, e5 oder e10 sein");
        }
        if (type.equals("all") && !sort.equals("dist")) {
            return error(out, "bei type=all ist nur sort=dist erlaubt");
        }
        List<Station> found = new ArrayList<>();
        for (Station s : STATIONS) {
            if (s.country.equals("DE") && km(lat, lng, s) <= rad && (type.equals("all") || price(s, type) != null)) {
                found.add(s);
            }
        }
        Comparator<Station> byDist = Comparator.comparingDouble(s -> km(lat, lng, s));
        found.sort(sort.equals("price") ? Comparator.<Station>comparingDouble(s -> price(s, type)).thenComparing(byDist) : byDist);
        JsonArray stations = new JsonArray();
        for (Station s : found) {
            JsonObject o = new JsonObject();
            o.addProperty("id", "5bf85d09-" + s.id + "-4b9b-a1f6-5e6b2e3c4d5f");
            o.addProperty("name", s.name);
            o.addProperty("brand", s.brand);
            o.addProperty("street", s.street);
            o.addProperty("place", s.city);
            o.addProperty("lat", s.lat);
            o.addProperty("lng", s.lon);
            o.addProperty("dist", Math.round(km(lat, lng, s) * 10) / 10.0);
            if (type.equals("all")) {
                for (String fuel : List.of("diesel", "e5", "e10")) {
                    if (price(s, fuel) == null) {
                        o.addProperty(fuel, false);
                    } else {
                        o.addProperty(fuel, price(s, fuel));
                    }
                }
            } else {
                o.addProperty("price", price(s, type));
            }
            o.addProperty("isOpen", s.open);
            o.addProperty("houseNumber", s.houseNumber);
            // The service gives post codes as numbers, so a leading zero is lost.
            o.addProperty("postCode", Integer.parseInt(s.postCode));
            stations.add(o);
        }
        out.addProperty("ok", true);
        out.addProperty("license", "CC BY 4.0 -  https://creativecommons.tankerkoenig.de");
        out.addProperty("data", "MTS-K");
        out.addProperty("status", "ok");
        out.add("stations", stations);
        return out;
    }

    /** The nearest Austrian stations (at most 10), cheapest of the asked fuel first, unpriced last. */
    static JsonArray eControl(double lat, double lon, String fuelType, boolean includeClosed) {
        List<Station> found = new ArrayList<>();
        for (Station s : STATIONS) {
            if (s.country.equals("AT") && (includeClosed || s.open)) {
                found.add(s);
            }
        }
        found.sort(Comparator.comparingDouble(s -> km(lat, lon, s)));
        List<Station> nearest = new ArrayList<>(found.subList(0, Math.min(10, found.size())));
        nearest.sort(Comparator.comparing((Station s) -> eControlPrice(s, fuelType),
                Comparator.nullsLast(Comparator.naturalOrder())));
        JsonArray out = new JsonArray();
        int position = 1;
        for (Station s : nearest) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("name", s.name);
            JsonObject location = new JsonObject();
            location.addProperty("address", s.street + " " + s.houseNumber);
            location.addProperty("postalCode", s.postCode);
            location.addProperty("city", s.city);
            location.addProperty("latitude", s.lat);
            location.addProperty("longitude", s.lon);
            o.add("location", location);
            o.addProperty("open", s.open);
            o.addProperty("distance", km(lat, lon, s));
            o.addProperty("position", position++);
            JsonArray prices = new JsonArray();
            Double price = eControlPrice(s, fuelType);
            if (price != null) {
                JsonObject p = new JsonObject();
                p.addProperty("fuelType", fuelType);
                p.addProperty("amount", price);
                p.addProperty("label", fuelType.equals("DIE") ? "Diesel" : "Super 95");
                prices.add(p);
            }
            o.add("prices", prices);
            out.add(o);
        }
        return out;
    }

    static JsonObject france(double lat, double lon, double meters, int limit) {
        JsonArray results = new JsonArray();
        int total = 0;
        for (Station s : STATIONS) {
            if (!s.country.equals("FR") || km(lat, lon, s) * 1000 > meters) {
                continue;
            }
            total++;
            if (results.size() >= limit) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("latitude", String.valueOf(Math.round(s.lat * 100000)));
            o.addProperty("longitude", String.valueOf(Math.round(s.lon * 100000)));
            o.addProperty("cp", s.postCode);
            // Every station is marked R here, while the dataset also marks motorway stations with
            // A.
            o.addProperty("pop", "R");
            o.addProperty("adresse", (s.houseNumber.isEmpty() ? "" : s.houseNumber + " ") + s.street);
            o.addProperty("ville", s.city);
            JsonArray services = new JsonArray();
            // Every station gets the food-shop entry, and only hgv and adBlue add services. The
            // dataset lists each station's own services.
            services.add("Boutique alimentaire");
            if (s.hgv) {
                services.add("Piste poids lourds");
            }
            if (s.adBlue) {
                services.add("Vente d'additifs carburants");
            }
            o.add("services_service", services);
            JsonObject geom = new JsonObject();
            geom.addProperty("lon", s.lon);
            geom.addProperty("lat", s.lat);
            o.add("geom", geom);
            // The update times are recomputed from the current clock on each request, so they
            // drift with the time of the call.
            String updated = OffsetDateTime.now(ZoneOffset.UTC).minusMinutes(s.minutesSinceUpdate)
                    .truncatedTo(ChronoUnit.SECONDS).toString();
            addFrench(o, "gazole", s.diesel, updated);
            addFrench(o, "sp95", s.e5, updated);
            addFrench(o, "e10", s.e10, updated);
            addFrench(o, "sp98", s.sp98, updated);
            results.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("total_count", total);
        out.add("results", results);
        return out;
    }

    private static void addFrench(JsonObject o, String fuel, Double price, String updated) {
        o.addProperty(fuel + "_prix", price);
        o.addProperty(fuel + "_maj", price == null ? null : updated);
    }

    private static Double price(Station s, String type) {
        return switch (type) {
            case "diesel" -> s.diesel;
            case "e5" -> s.e5;
            case "e10" -> s.e10;
            default -> null;
        };
    }

    private static Double eControlPrice(Station s, String fuelType) {
        return switch (fuelType) {
            case "DIE" -> s.diesel;
            case "SUP" -> s.e5;
            default -> null;
        };
    }

    /** Great-circle distance in km. */
    static double km(double lat, double lon, Station s) {
        double dLat = Math.toRadians(s.lat - lat);
        double dLon = Math.toRadians(s.lon - lon);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(s.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    private static JsonObject error(JsonObject out, String message) {
        out.addProperty("ok", false);
        out.addProperty("status", "error");
        out.addProperty("message", message);
        return out;
    }

    private static String message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o.toString();
    }

    private static String frenchError(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", "ODSQLError");
        o.addProperty("message", text);
        return o.toString();
    }

}
