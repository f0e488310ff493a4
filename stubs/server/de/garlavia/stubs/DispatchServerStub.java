/*
 * Stand-in for the company dispatch server, the address the driver enters in the orders screen
 * (ApiClient.requestApi: <url>?action=<action>, headers X-Api-Token and X-Plate, JSON bodies, errors
 * as {"error": ...}). Served under <baseUrl>/dispatch. It holds the vehicles with their access
 * codes, the orders given to each plate, and what the app sends: status changes, proofs of
 * delivery, positions and tracking states. A request whose code does not fit its plate is refused
 * with 401 as the server refuses it.
 */
package de.garlavia.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DispatchServerStub {

    public static final String PATH = "/dispatch";

    private static DispatchServerStub current;

    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, List<JSONObject>> orders = new HashMap<>();
    private final List<JSONObject> statuses = new ArrayList<>();
    private final List<JSONObject> pods = new ArrayList<>();
    private final Map<String, JSONObject> positions = new HashMap<>();
    private final List<JSONObject> tracking = new ArrayList<>();

    public static void install(StubServer server) {
        DispatchServerStub stub = new DispatchServerStub();
        server.handle(PATH, stub::handle);
        current = stub;
    }

    /** The stand-in of the server started last. */
    public static DispatchServerStub current() {
        return current;
    }

    public synchronized void addVehicle(String plate, String code) {
        codes.put(plate, code);
        orders.putIfAbsent(plate, new ArrayList<>());
    }

    public synchronized void addOrder(String plate, JSONObject order) {
        orders.get(plate).add(order);
    }

    public synchronized JSONObject order(String id) {
        for (List<JSONObject> list : orders.values()) {
            for (JSONObject order : list) {
                if (id.equals(order.optString("id"))) {
                    return order;
                }
            }
        }
        return null;
    }

    public synchronized List<JSONObject> pods() {
        return new ArrayList<>(pods);
    }

    public synchronized List<JSONObject> statuses() {
        return new ArrayList<>(statuses);
    }

    public synchronized List<JSONObject> tracking() {
        return new ArrayList<>(tracking);
    }

    public synchronized JSONObject position(String plate) {
        return positions.get(plate);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] request = exchange.getRequestBody().readAllBytes();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String part : (raw == null ? "" : raw).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                query.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int code;
        JSONObject answer;
        try {
            synchronized (this) {
                String plate = exchange.getRequestHeaders().getFirst("X-Plate");
                String token = exchange.getRequestHeaders().getFirst("X-Api-Token");
                if (plate == null || token == null || !token.equals(codes.get(plate))) {
                    code = 401;
                    answer = new JSONObject().put("error", "Zugang abgelehnt");
                } else {
                    JSONObject body = request.length == 0 ? new JSONObject() : new JSONObject(new String(request, StandardCharsets.UTF_8));
                    code = 200;
                    answer = answer(String.valueOf(query.get("action")), plate, query, body);
                    if (answer.has("error")) {
                        code = answer.optInt("code", 400);
                        answer.remove("code");
                    }
                }
            }
        } catch (Exception e) {
            code = 400;
            answer = new JSONObject();
            try {
                answer.put("error", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
                // put with a string key and value does not fail
            }
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JSONObject answer(String action, String plate, Map<String, String> query, JSONObject body) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        switch (action) {
            case "orders": {
                String of = query.getOrDefault("plate", plate);
                if (!of.equals(plate)) {
                    return new JSONObject().put("error", "Kennzeichen passt nicht").put("code", 403);
                }
                JSONArray list = new JSONArray();
                for (JSONObject order : orders.get(plate)) {
                    list.put(order);
                }
                return new JSONObject().put("orders", list);
            }
            case "status":
            case "pod": {
                JSONObject order = null;
                for (JSONObject candidate : orders.get(plate)) {
                    if (candidate.optString("id").equals(body.optString("order_id"))) {
                        order = candidate;
                    }
                }
                if (order == null) {
                    return new JSONObject().put("error", "Auftrag unbekannt");
                }
                body.put("received_at", now);
                if (action.equals("pod")) {
                    pods.add(body);
                    order.put("status", "erledigt");
                } else {
                    statuses.add(body);
                    order.put("status", body.getString("status"));
                }
                return new JSONObject().put("ok", true);
            }
            case "position":
                positions.put(plate, body.put("received_at", now));
                return new JSONObject().put("ok", true);
            case "tracking":
                tracking.add(body.put("received_at", now));
                return new JSONObject().put("ok", true);
            default:
                return new JSONObject().put("error", "Unbekannte Aktion").put("code", 404);
        }
    }
}
