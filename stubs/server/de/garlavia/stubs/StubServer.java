/*
 * Replacement for the app's outside servers: one small HTTP server on loopback that the tests and
 * the start run. Each area adds the endpoints of the server it talks to, keeping the real paths and
 * queries; the app is pointed at it by its server setting.
 */
package de.garlavia.stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class StubServer {

    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    public static StubServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        StubServer stub = new StubServer(server);
        LicenseServerStub.install(stub);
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
}
