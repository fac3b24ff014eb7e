package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for every server the app talks to (feeds, media, ad server, trackers, push back office).
 * It serves the files under stubs/data/ by path (the host name is ignored: stubs/hosts points every
 * host the app names at 127.0.0.1), answers the routes added with {@link #route}, and records every
 * request it gets so that tests can read back what trackers and pings sent. Any path under /track/
 * (tracking pixels, e.g. the ad pings of stubs/data/ads/) answers an empty 200.
 * Run it alone with: java stubs/server/stubs/StubServer.java [port] (default 80).
 */
public final class StubServer {

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** The query as a map of decoded parameters. */
        public Map<String, String> params() {
            Map<String, String> params = new LinkedHashMap<>();
            String raw = query;
            if (raw == null || raw.isEmpty()) {
                return params;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(key), decode(value));
            }
            return params;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query != null ? "?" + query : "");
        }
    }

    /** Answers one route: returns the body, or null for a 404. */
    public interface Route {
        String answer(Request request);
    }

    private static StubServer instance;

    private final HttpServer server;
    private final Path data;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Route> routes = new java.util.concurrent.ConcurrentHashMap<>();

    private StubServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        // Push back office: POST /subscribers {"appid","proto","token"} answers a new subscriber id
        // (the count of subscriptions recorded since the last clear).
        route("/subscribers", request -> "POST".equals(request.method)
                ? "{\"id\":\"" + requests("/subscribers").size() + "\"}" : null);
        server.start();
    }

    /** Starts the server once per process, on port 80, serving stubs/data/. */
    public static synchronized StubServer start() throws IOException {
        if (instance == null) {
            instance = new StubServer(80, Paths.get(System.getProperty("stubs.data", "stubs/data")));
        }
        return instance;
    }

    /** Answers the path with the route instead of a file; null removes it. */
    public void route(String path, Route route) {
        if (route == null) {
            routes.remove(path);
        } else {
            routes.put(path, route);
        }
    }

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The recorded requests whose path starts with the given prefix. */
    public List<Request> requests(String pathPrefix) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.startsWith(pathPrefix)) {
                found.add(request);
            }
        }
        return found;
    }

    public void clear() {
        requests.clear();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(readAll(in), StandardCharsets.UTF_8);
        }
        Request request = new Request(exchange.getRequestMethod(),
                String.valueOf(exchange.getRequestHeaders().getFirst("Host")),
                exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), body);
        requests.add(request);

        byte[] answer = null;
        String type = "text/plain";
        Route route = routes.get(request.path);
        if (route != null) {
            String text = route.answer(request);
            answer = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
        } else if (request.path.matches("/epg/guide_\\d{8}")) {
            // The TV guide of any day (wsTVGuide + yyyyMMdd): epg/guide_template.xml on that day.
            String day = request.path.substring(11);
            answer = new String(Files.readAllBytes(data.resolve("epg/guide_template.xml")), StandardCharsets.UTF_8)
                    .replace("{DATE}", day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6))
                    .getBytes(StandardCharsets.UTF_8);
            type = "text/xml";
        } else if (request.path.startsWith("/track/")) {
            // Tracking pixels (ad pings): an empty 200; the request is recorded above.
            answer = new byte[0];
        } else {
            Path file = data.resolve(request.path.substring(1)).normalize();
            if (file.startsWith(data) && Files.isRegularFile(file)) {
                answer = Files.readAllBytes(file);
                type = contentType(file.toString());
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".xml")) return "text/xml";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "text/plain";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        return java.net.URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        instance = new StubServer(port, Paths.get(System.getProperty("stubs.data", "stubs/data")));
        System.out.println("Stub server on 127.0.0.1:" + port + ", serving stubs/data/");
    }
}
