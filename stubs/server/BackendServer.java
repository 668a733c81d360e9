/*
 * Stand-in for the app's back-end (ApiUrls.API_ROOT_URL), which can't be had here. It answers the
 * token refresh (GET /public/index.php/api/live-safety/refresh-token): an Authorization value
 * "Bearer <token>", the token made of word characters, gets 200 and a new token derived from the
 * old one and the time; a missing or malformed one gets 401 with the error JSON that
 * ApiThrowableFilter reads. Start it with `java -cp <class path> server.BackendServer [port]`, or
 * from a test.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public static final int DEFAULT_PORT = 18080;
    public static final String REFRESH_TOKEN_PATH = "/public/index.php/api/live-safety/refresh-token";
    /** errorCode of the 401 answer. */
    public static final int UNAUTHORIZED_CODE = 401;
    private static final Pattern BEARER = Pattern.compile("Bearer (\\w+)");

    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Back-end stand-in on port " + server.getAddress().getPort());
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(REFRESH_TOKEN_PATH, BackendServer::handleRefreshToken);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handleRefreshToken(HttpExchange exchange) throws IOException {
        // The context matches by prefix; only the exact path is served.
        if (!REFRESH_TOKEN_PATH.equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, error(404, "Not Found", "No such endpoint"));
            return;
        }
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, error(405, "Method Not Allowed", "Use GET"));
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher matcher = BEARER.matcher(authorization == null ? "" : authorization.trim());
        if (!matcher.matches()) {
            send(exchange, 401, error(UNAUTHORIZED_CODE, "Unauthorized",
                    "Missing or malformed authorization token"));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", "success");
        body.addProperty("data", newToken(matcher.group(1)));
        body.add("errors", new JsonArray());
        send(exchange, 200, body);
    }

    /** SHA-256 in hex of the old token and the current time. */
    private static String newToken(String oldToken) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (oldToken + ":" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject error(int errorCode, String message, String errorMessage) {
        JsonObject error = new JsonObject();
        error.addProperty("thread", Thread.currentThread().getName());
        error.addProperty("errorCode", errorCode);
        error.addProperty("message", message);
        error.addProperty("errorMessage", errorMessage);
        JsonObject body = new JsonObject();
        body.addProperty("status", "error");
        body.add("data", JsonNull.INSTANCE);
        body.add("error", error);
        return body;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
