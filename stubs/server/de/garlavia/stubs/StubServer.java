/*
 * Replacement for the app's outside servers: one small HTTP server on loopback that the tests and
 * the start run. Each area adds the endpoints of the server it talks to under "/<host><path>", so
 * every call keeps its path and query. The setting that points the app at it is the system
 * property garlavia.server: while it is set, every https address the app opens goes to
 * <garlavia.server>/<host><path>?<query> instead; the app's own URLs stay as they are.
 */
package de.garlavia.stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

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
        MapStyleStub.install(stub);
        FuelPriceStub.install(stub);
        OverpassStub.install(stub);
        DispatchServerStub.install(stub);
        PhotonStub.install(stub);
        ReportServerStub.install(stub);
        ValhallaStub.install(stub);
        AutobahnStub.install(stub);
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
