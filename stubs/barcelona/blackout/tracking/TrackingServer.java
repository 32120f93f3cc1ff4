// Stand-in for the studio's tracking server (not the real service): answers newuser, newsession, adimpression and notification on loopback and prints each request.
package barcelona.blackout.tracking;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class TrackingServer {
    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final AtomicInteger failed = new AtomicInteger();

    private TrackingServer(HttpServer server) {
        this.server = server;
    }

    public static TrackingServer start(int port) {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TrackingServer tracking = new TrackingServer(http);
        http.createContext("/", tracking::handle);
        http.start();
        return tracking;
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().toString();
        requests.add(uri);
        String path = exchange.getRequestURI().getPath();
        // stub.server.fail=N: the first N newuser/newsession requests get 503, as an unreachable server would.
        boolean fail = (path.equals("/newuser") || path.equals("/newsession")) && failed.incrementAndGet() <= Integer.getInteger("stub.server.fail", 0);
        System.out.println("[server] " + exchange.getRequestMethod() + " " + uri + (fail ? " -> 503" : ""));

        String body = null;
        if (fail) body = "unavailable";
        else if (path.equals("/newuser")) body = "{\"id\":\"" + UUID.randomUUID() + "\"," + sessionFields() + "}";
        else if (path.equals("/newsession")) body = "{" + sessionFields() + "}";
        else if (path.equals("/adimpression") || path.equals("/notification")) body = "{\"status\":\"ok\"}";

        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body == null || fail ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(fail ? 503 : body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // day, cc and c7, plus p when stub.server.property is "key,value"; settings read on each request.
    private static String sessionFields() {
        String day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        String cc = System.getProperty("stub.server.cc", "US");
        long c7 = Long.parseLong(System.getProperty("stub.server.c7", "10000"));
        String fields = "\"day\":\"" + day + "\",\"cc\":" + quote(cc) + ",\"c7\":" + c7;
        String property = System.getProperty("stub.server.property");
        if (property != null && property.contains(",")) {
            String[] keyValue = property.split(",", 2);
            fields += ",\"p\":[" + quote(keyValue[0]) + "," + quote(keyValue[1]) + "]";
        }
        return fields;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) {
        TrackingServer tracking = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[server] listening on " + tracking.endpoint());
    }
}
