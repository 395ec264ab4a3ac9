// Stand-in for the app's remote content hosts: a small HTTP server on 127.0.0.1 that serves the
// files under stubs/content (pack list, packs, campaign). Runs and tests start it; it publishes
// its address in the "calridor.server" system property, which ServerClient.serverUrl reads.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public final class ContentServer {
    public static final String PROPERTY = "calridor.server";

    private static final File ROOT = new File("stubs/content");

    private ContentServer() {
    }

    /**
     * Starts the server on a free port unless one runs already, and returns its base address.
     */
    public static synchronized String start() throws IOException {
        String base = System.getProperty(PROPERTY);
        if (base != null) {
            return base;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ContentServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(PROPERTY, base);
        return base;
    }

    /**
     * The file at the request's path (index.json for a folder), or 404. The query is ignored.
     */
    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(ROOT, path.endsWith("/") ? path + "index.json" : path);
        boolean found = file.isFile() && file.getCanonicalPath().startsWith(ROOT.getCanonicalPath());
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream");
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
