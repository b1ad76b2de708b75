/*
 * Stand-in for the licence server, the maker's web service that LicenceUtil posts licence codes to
 * (code=<code>&device=<id>). Listens on this machine at the host, port and path of the given URL
 * (the app's R.string.licence_server_url) and refuses every code as the server refuses a wrong
 * one: {"errorcode":100}. No code is valid here.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class LicenceServer {

    private final HttpServer server;

    public LicenceServer(String url) throws IOException {
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] answer = "{\"errorcode\":100}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
