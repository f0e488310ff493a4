/*
 * Stand-in for the licence server (<base>/api.php?action=activate|check|trial|deactivate|
 * activate_invite, POST JSON; the feedback beside it is FeedbackStub). It refuses every request
 * the way the server refuses an unknown key, so no licence or trial is ever granted here.
 */
package de.garlavia.stubs;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class LicenseServerStub {

    static final String REFUSAL = "{\"ok\":false,\"code\":\"unknown_key\",\"error\":\"Lizenzschlüssel unbekannt\"}";

    private LicenseServerStub() {
    }

    public static void install(StubServer server) {
        server.handle("/api.php", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
