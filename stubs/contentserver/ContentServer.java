// Stand-in for the app's remote content hosts: a small HTTP server on 127.0.0.1 that serves the
// files under stubs/content (pack list, packs, campaign, feed pages). Runs and tests start it; it
// publishes its address in the "calridor.server" system property, which ServerClient.serverUrl
// reads. It also answers, plainly, as the sign-in service: /login signs in the one account of
// api/user.json under a new token and redirects to the app, and /api/user/info gives (GET) or
// updates (POST, form fields) the token's user.
// Its /profile?token= page shows that token's user, plainly.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class ContentServer {
    public static final String PROPERTY = "calridor.server";

    private static final File ROOT = new File("stubs/content");
    /** The signed-in users by token. */
    private static final Map<String, JsonObject> USERS = new ConcurrentHashMap<>();
    /** The one account, read from api/user.json at its first sign-in; updates stay in it. */
    private static JsonObject account;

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
        server.createContext("/login", ContentServer::login);
        server.createContext("/api/user/info", ContentServer::userInfo);
        server.createContext("/profile", ContentServer::profile);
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
     * The file at the request's path, or 404. For a folder: the query's start picks <start>.json
     * (a feed page), else index.json. The rest of the query is ignored.
     */
    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String start = param(exchange.getRequestURI().getRawQuery(), "start");
        File file = new File(ROOT, path.endsWith("/") ? path + (start != null ? start : "index") + ".json" : path);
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

    /**
     * Signs the account in under a new token and redirects to editor-<app>://login?token=.
     */
    private static synchronized void login(HttpExchange exchange) throws IOException {
        String token = UUID.randomUUID().toString();
        if (account == null) {
            account = JsonParser.parseString(new String(Files.readAllBytes(new File(ROOT, "api/user.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        }
        USERS.put(token, account);
        String app = param(exchange.getRequestURI().getRawQuery(), "app");
        exchange.getResponseHeaders().set("Location", "editor-" + app + "://login?token=" + token);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /**
     * The bearer token's user as JSON; a POST first sets its fields from the form ({"status":true}
     * is then the answer). 401 for an unknown token.
     */
    private static void userInfo(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject user = auth == null ? null : USERS.get(auth.replace("Bearer ", ""));
        byte[] body = new byte[0];
        if (user != null && "POST".equals(exchange.getRequestMethod())) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                String name = URLDecoder.decode(kv[0], "UTF-8");
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                if (name.equals("newsletter")) {
                    user.addProperty(name, value.equals("1"));
                } else {
                    user.addProperty(name, value);
                }
            }
            body = "{\"status\":true}".getBytes(StandardCharsets.UTF_8);
        } else if (user != null) {
            body = user.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(user != null ? 200 : 401, user != null ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A plain page of the query token's user, one line a field; 401 for an unknown token.
     */
    private static void profile(HttpExchange exchange) throws IOException {
        String token = param(exchange.getRequestURI().getRawQuery(), "token");
        JsonObject user = token == null ? null : USERS.get(token);
        StringBuilder page = new StringBuilder("<html><body>");
        for (String field : user == null ? new String[0] : new String[] {"name", "username", "email", "gender", "birthdate", "country", "state"}) {
            page.append("<p>").append(field).append(": ").append(user.get(field).getAsString()).append("</p>");
        }
        byte[] body = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(user != null ? 200 : 401, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The decoded value of the query's parameter, or null.
     */
    private static String param(String query, String name) throws IOException {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }
}
