/*
 * Stand-in for the feedback endpoint beside the licence server (<base>/feedback.php, POST of the
 * FeedbackActivity's JSON: kind, text, contact, device, plate, company, screenshot). It keeps every
 * feedback it is sent and answers {"ok": true} with the feedback's number; a body that is not a
 * JSON object is refused with 400 and {"error": ...}.
 */
package de.garlavia.stubs;

import org.json.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class FeedbackStub {

    private static FeedbackStub current;

    private final List<JSONObject> received = new ArrayList<>();

    public static void install(StubServer server) {
        FeedbackStub stub = new FeedbackStub();
        current = stub;
        server.handle("/feedback.php", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int code = 200;
            String answer;
            try {
                answer = new JSONObject().put("ok", true).put("id", stub.keep(new JSONObject(request))).toString();
            } catch (Exception e) {
                code = 400;
                answer = "{\"error\":\"Ungültige Anfrage\"}";
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** The stand-in of the server started last. */
    public static FeedbackStub current() {
        return current;
    }

    private synchronized int keep(JSONObject feedback) {
        received.add(feedback);
        return received.size();
    }

    public synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }
}
