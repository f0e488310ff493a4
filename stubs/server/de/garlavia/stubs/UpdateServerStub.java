/*
 * Stand-in for the app's update manifest on its own server (<base>/update.json, beside api.php):
 * it answers the release it holds as {"versionCode", "versionName", "apk", "notes"}, with "apk" the
 * address it serves that release's APK at (<base>/GarlaVia-<versionName>.apk). It holds the
 * released version 1 ("1.0") until a newer one is published.
 */
package de.garlavia.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;

public final class UpdateServerStub {

    private static UpdateServerStub current;

    private final StubServer server;
    private long versionCode;
    private String versionName;
    private String notes;

    private UpdateServerStub(StubServer server) {
        this.server = server;
    }

    public static void install(StubServer server) {
        UpdateServerStub stub = new UpdateServerStub(server);
        stub.hold(1, "1.0", "", new byte[200_000]);
        server.handle("/update.json", stub::manifest);
        current = stub;
    }

    /** Makes the server offer a new release from now on. */
    public static void publish(long versionCode, String versionName, String notes, byte[] apk) {
        current.hold(versionCode, versionName, notes, apk);
    }

    private synchronized void hold(long versionCode, String versionName, String notes, byte[] apk) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.notes = notes;
        String path = "/GarlaVia-" + versionName + ".apk";
        byte[] file = apk;
        server.handle(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
        });
    }

    private synchronized void manifest(HttpExchange exchange) throws IOException {
        try {
            JSONObject release = new JSONObject()
                    .put("versionCode", versionCode)
                    .put("versionName", versionName)
                    .put("apk", server.baseUrl() + "/GarlaVia-" + versionName + ".apk")
                    .put("notes", notes);
            StubServer.send(exchange, 200, release.toString());
        } catch (org.json.JSONException e) {
            StubServer.send(exchange, 500, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }
}
