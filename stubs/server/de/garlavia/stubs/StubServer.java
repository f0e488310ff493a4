/*
 * Replacement for the app's outside servers: one small HTTP server on loopback that the tests and
 * the start run. Each area adds the endpoints of the server it talks to under "/<host><path>", so
 * every call keeps its path and query. The setting that points the app at it is the system
 * property garlavia.server: while it is set, every https address the app opens goes to
 * <garlavia.server>/<host><path>?<query> instead; the app's own URLs stay as they are.
 */
package de.garlavia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StubServer {

    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    public static StubServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        StubServer stub = new StubServer(server);
        System.setProperty("garlavia.server", stub.baseUrl());
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL(System.getProperty("garlavia.server") + "/" + url.getHost() + url.getFile()).openConnection();
                }
            } : null);
        } catch (Error alreadySet) {
            // one factory serves the whole JVM; it reads the setting on every call
        }
        LicenseServerStub.install(stub);
        FeedbackStub.install(stub);
        MapStyleStub.install(stub);
        FuelPriceStub.install(stub);
        OverpassStub.install(stub);
        DispatchServerStub.install(stub);
        PhotonStub.install(stub);
        ReportServerStub.install(stub);
        ValhallaStub.install(stub);
        AutobahnStub.install(stub);
        UpdateServerStub.install(stub);
        return stub;
    }

    public void handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The decoded parameters of a query string or a form body. */
    static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) {
            return out;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json);
    }

    static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
