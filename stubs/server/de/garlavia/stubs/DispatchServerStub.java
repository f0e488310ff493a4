/*
 * Stand-in for the company dispatch server, the address the driver enters in the orders screen
 * (ApiClient.requestApi: <url>?action=<action>, headers X-Api-Token and X-Plate, JSON bodies, errors
 * as {"error": ...}). Served under <baseUrl>/dispatch. It holds the vehicles with their access
 * codes, the orders given to each plate, and what the app sends: status changes, proofs of
 * delivery, positions and tracking states. A request whose code does not fit its plate is refused
 * with 401 as the server refuses it.
 *
 * It also stands in for the navi server (ApiClient.requestServer: <licence server>/dispo/api.php
 * ?action=navi_..., headers X-Navi-Id and X-Navi-Key), answering under <baseUrl>/dispatch/dispo/api.php
 * when the tests point the licence server address at <baseUrl>/dispatch. It registers devices
 * (navi id and key), holds the companies' link requests to a device, their answers, the current
 * link (the company driven for, none with id 0) and the links the device ended, the orders each
 * linked company gives, their status changes, images, tracking and positions.
 */
package de.garlavia.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DispatchServerStub {

    public static final String PATH = "/dispatch";

    /** The navi API below PATH. */
    public static final String NAVI_PATH = "/dispo/api.php";

    private static DispatchServerStub current;

    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, List<JSONObject>> orders = new HashMap<>();
    private final List<JSONObject> statuses = new ArrayList<>();
    private final List<JSONObject> pods = new ArrayList<>();
    private final Map<String, JSONObject> positions = new HashMap<>();
    private final List<JSONObject> tracking = new ArrayList<>();
    private final Map<String, JSONObject> connections = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final List<JSONObject> links = new ArrayList<>();
    private final Map<Long, List<JSONObject>> linkOrders = new HashMap<>();
    private String company = "";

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

    /** The company name the server answers a connect with. */
    public synchronized void setCompany(String company) {
        this.company = company;
    }

    public synchronized void addImage(String orderId, byte[] image) {
        images.put(orderId, image);
    }

    /** A company asks the device with this navi id to take its orders; gives the link's id. */
    public synchronized long requestLink(String naviId, String company, String plate, String note) throws Exception {
        long id = links.size() + 1;
        links.add(new JSONObject().put("id", id).put("navi_id", naviId).put("company", company)
                .put("status", "pending").put("plate", plate).put("note", note));
        linkOrders.put(id, new ArrayList<>());
        return id;
    }

    public synchronized JSONObject link(long id) {
        return links.get((int) id - 1);
    }

    public synchronized void addLinkOrder(long linkId, JSONObject order) {
        linkOrders.get(linkId).add(order);
    }

    /** The device registered under this navi id, with what it sent and its key. */
    public synchronized JSONObject device(String naviId) {
        return devices.get(naviId);
    }

    public synchronized JSONObject connection(String plate) {
        return connections.get(plate);
    }

    public synchronized JSONObject order(String id) {
        for (List<JSONObject> list : linkOrders.values()) {
            for (JSONObject order : list) {
                if (id.equals(order.optString("id"))) {
                    return order;
                }
            }
        }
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
        Map<String, String> query = StubServer.query(exchange.getRequestURI().getRawQuery());
        int code;
        Object answer;
        try {
            synchronized (this) {
                String plate = exchange.getRequestHeaders().getFirst("X-Plate");
                // The app sends the plate as UTF-8; the HTTP server hands header bytes over as ISO-8859-1.
                plate = plate == null ? null : new String(plate.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                String token = exchange.getRequestHeaders().getFirst("X-Api-Token");
                String naviId = exchange.getRequestHeaders().getFirst("X-Navi-Id");
                JSONObject device = naviId == null ? null : devices.get(naviId);
                String action = String.valueOf(query.get("action"));
                boolean navi = exchange.getRequestURI().getPath().equals(PATH + NAVI_PATH);
                if (navi ? (naviId != null || !action.equals("navi_register"))
                        && (device == null || !device.getString("key").equals(exchange.getRequestHeaders().getFirst("X-Navi-Key")))
                        : plate == null || token == null || !token.equals(codes.get(plate))) {
                    code = 401;
                    answer = new JSONObject().put("error", "Zugang abgelehnt");
                } else {
                    JSONObject body = request.length == 0 ? new JSONObject() : new JSONObject(new String(request, StandardCharsets.UTF_8));
                    code = 200;
                    answer = navi ? navi(action, device, query, body) : answer(action, plate, query, body);
                    if (answer instanceof JSONObject && ((JSONObject) answer).has("error")) {
                        code = ((JSONObject) answer).optInt("code", 400);
                        ((JSONObject) answer).remove("code");
                    }
                }
            }
        } catch (Exception e) {
            code = 400;
            JSONObject error = new JSONObject();
            answer = error;
            try {
                error.put("error", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
                // put with a string key and value does not fail
            }
        }
        byte[] out = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/jpeg" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Object answer(String action, String plate, Map<String, String> query, JSONObject body) throws Exception {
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
            case "connect":
                if (!body.optString("plate").equals(plate)) {
                    return new JSONObject().put("error", "Kennzeichen passt nicht").put("code", 403);
                }
                connections.put(plate, body.put("received_at", now));
                return new JSONObject().put("ok", true).put("company", company);
            case "order_image": {
                String id = query.getOrDefault("id", "");
                for (JSONObject order : orders.get(plate)) {
                    if (order.optString("id").equals(id) && images.containsKey(id)) {
                        return images.get(id);
                    }
                }
                return new JSONObject().put("error", "Kein Bild").put("code", 404);
            }
            default:
                return new JSONObject().put("error", "Unbekannte Aktion").put("code", 404);
        }
    }
    /** The device's links a company has asked for or it has taken, not the declined or ended ones. */
    private List<JSONObject> linksOf(JSONObject device) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject link : links) {
            String status = link.optString("status");
            if (link.optString("navi_id").equals(device.optString("navi_id")) && !status.equals("declined") && !status.equals("ended")) {
                list.add(link);
            }
        }
        return list;
    }

    /** The status of the device's link with this id, null when the device has no such link. */
    private String linkStatus(JSONObject device, long id) {
        for (JSONObject link : linksOf(device)) {
            if (link.optLong("id") == id) {
                return link.optString("status");
            }
        }
        return null;
    }

    /** The order with this id from a company actively linked to the device, or null. */
    private JSONObject linkOrder(JSONObject device, String id) {
        for (JSONObject link : linksOf(device)) {
            if (link.optString("status").equals("active")) {
                for (JSONObject order : linkOrders.get(link.optLong("id"))) {
                    if (order.optString("id").equals(id)) {
                        return order;
                    }
                }
            }
        }
        return null;
    }

    private Object navi(String action, JSONObject device, Map<String, String> query, JSONObject body) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        switch (action) {
            case "navi_register": {
                // A known device keeps its id and key; a new one (or one asking without its key)
                // gets a new id or key, which only then is sent back.
                boolean known = device != null;
                if (!known) {
                    for (JSONObject other : devices.values()) {
                        if (other.optString("device").equals(body.optString("device"))) {
                            device = other;
                        }
                    }
                    if (device == null) {
                        device = new JSONObject().put("navi_id", "N" + (devices.size() + 1));
                        devices.put(device.getString("navi_id"), device);
                    }
                    device.put("key", Long.toHexString(Double.doubleToLongBits(Math.random())));
                }
                device.put("device", body.optString("device")).put("driver", body.optString("driver"))
                        .put("plate", body.optString("plate")).put("app_version", body.optString("app_version"));
                JSONObject answer = new JSONObject().put("navi_id", device.getString("navi_id"));
                return known ? answer : answer.put("key", device.getString("key"));
            }
            case "navi_links": {
                JSONArray list = new JSONArray();
                for (JSONObject link : linksOf(device)) {
                    list.put(new JSONObject(link.toString()).put("current", link.getLong("id") == device.optLong("current")));
                }
                return new JSONObject().put("links", list);
            }
            case "navi_orders": {
                // The orders of the companies the device has taken a link from, each with its company.
                JSONArray list = new JSONArray();
                for (JSONObject link : linksOf(device)) {
                    if (link.optString("status").equals("active")) {
                        for (JSONObject order : linkOrders.get(link.optLong("id"))) {
                            list.put(new JSONObject(order.toString()).put("company", link.optString("company")));
                        }
                    }
                }
                return new JSONObject().put("orders", list);
            }
            case "navi_link_answer": {
                JSONObject link = null;
                for (JSONObject candidate : linksOf(device)) {
                    if (candidate.getLong("id") == body.optLong("id")) {
                        link = candidate;
                    }
                }
                if (link == null || !link.optString("status").equals("pending")) {
                    return new JSONObject().put("error", "Keine offene Anfrage").put("code", 404);
                }
                link.put("status", body.optBoolean("accept") ? "active" : "declined").put("answered_at", now);
                if (body.optBoolean("accept") && body.optBoolean("activate")) {
                    device.put("current", link.getLong("id"));
                }
                return new JSONObject().put("ok", true);
            }
            case "navi_status": {
                JSONObject order = linkOrder(device, body.optString("order_id"));
                if (order == null) {
                    return new JSONObject().put("error", "Auftrag unbekannt");
                }
                statuses.add(body.put("received_at", now).put("navi_id", device.getString("navi_id")));
                order.put("status", body.getString("status"));
                return new JSONObject().put("ok", true);
            }
            case "navi_order_image": {
                String id = query.getOrDefault("id", "");
                if (linkOrder(device, id) == null || !images.containsKey(id)) {
                    return new JSONObject().put("error", "Kein Bild").put("code", 404);
                }
                return images.get(id);
            }
            case "navi_active": {
                // The company the device drives for now: an active link of its own, or 0 for nobody.
                long id = body.optLong("id");
                if (id != 0 && !"active".equals(linkStatus(device, id))) {
                    return new JSONObject().put("error", "Keine aktive Verbindung").put("code", 404);
                }
                device.put("current", id);
                return new JSONObject().put("ok", true);
            }
            case "navi_link_end": {
                long id = body.optLong("id");
                if (linkStatus(device, id) == null) {
                    return new JSONObject().put("error", "Keine Verbindung").put("code", 404);
                }
                link(id).put("status", "ended").put("ended_at", now);
                if (device.optLong("current") == id) {
                    device.put("current", 0);
                }
                return new JSONObject().put("ok", true);
            }
            case "navi_tracking":
                tracking.add(body.put("received_at", now).put("navi_id", device.getString("navi_id")));
                return new JSONObject().put("ok", true);
            case "navi_position":
                positions.put(device.getString("navi_id"), body.put("received_at", now));
                return new JSONObject().put("ok", true);
            default:
                return new JSONObject().put("error", "Unbekannte Aktion").put("code", 404);
        }
    }
}
