/*
 * Serves a services config and per-site health answers from one JSON file on a loopback HTTP
 * server, and counts health requests per id, including ids not in the file. Each health request
 * rereads the file and finds flat objects with an "id" key by regex. When several objects share an
 * id the last one wins, and an unknown id gets 404. close() stops the server and then its thread
 * pool.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the services hosts: one local HTTP server on 127.0.0.1 (a free port) that serves
 * GET /services.json, the services config read from the JSON file it is given (on every request, so a
 * run may rewrite it; each "{{base}}" becomes this server's base URL), and GET /health/ID, the health
 * answer of the site with that "id" in the file, chosen by the site's "stub" key (the app ignores it):
 * "up" 200 {"status":"UP"}, "down" 200 {"status":"DOWN"}, "error" 503, "slow" {"status":"UP"} only after
 * "stubDelayMs" (default 10000) ms, later than the app's timeout. The mobile-auth API is installed on
 * the same server (MobileAuthStub).
 * The app reads the config from the setting lorvito.servicesConfigUrl = baseUrl() + "/services.json".
 */
public final class StubServer {
    private static final Pattern SITE = Pattern.compile("\\{[^{}]*\"id\"\\s*:\\s*\"([^\"]+)\"[^{}]*}");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path servicesJson;
    private final Map<String, AtomicInteger> healthHits = new ConcurrentHashMap<>();

    private StubServer(Path servicesJson) throws IOException {
        this.servicesJson = servicesJson;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/services.json", exchange -> respond(exchange, 200, config()));
        server.createContext("/health/", this::health);
        MobileAuthStub.install(server);
        server.start();
    }

    public static StubServer start(Path servicesJson) {
        try {
            return new StubServer(servicesJson);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** How many health requests the site with this id got. */
    public int healthHits(String id) {
        AtomicInteger hits = healthHits.get(id);
        return hits == null ? 0 : hits.get();
    }

    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private String config() throws IOException {
        return new String(Files.readAllBytes(servicesJson), StandardCharsets.UTF_8).replace("{{base}}", baseUrl());
    }

    private void health(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/health/".length());
        healthHits.computeIfAbsent(id, k -> new AtomicInteger()).incrementAndGet();
        String site = null;
        Matcher matcher = SITE.matcher(config());
        while (matcher.find()) {
            if (matcher.group(1).equals(id)) {
                site = matcher.group();
            }
        }
        switch (site == null ? "" : field(site, "stub", "up")) {
            case "up":
                respond(exchange, 200, "{\"status\":\"UP\"}");
                return;
            case "down":
                respond(exchange, 200, "{\"status\":\"DOWN\"}");
                return;
            case "error":
                respond(exchange, 503, "{\"status\":\"DOWN\"}");
                return;
            case "slow":
                try {
                    Thread.sleep(Long.parseLong(field(site, "stubDelayMs", "10000")));
                } catch (InterruptedException e) {
                    exchange.close();
                    return;
                }
                respond(exchange, 200, "{\"status\":\"UP\"}");
                return;
            default:
                respond(exchange, 404, "{}");
        }
    }

    private static String field(String site, String key, String fallback) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}]+)").matcher(site);
        return matcher.find() ? matcher.group(1).trim() : fallback;
    }

    static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer stub = start(Paths.get(args.length > 0 ? args[0] : "stubs/services.json"));
        System.out.println(stub.baseUrl());
        System.out.println("-Dlorvito.servicesConfigUrl=" + stub.baseUrl() + "/services.json");
        Thread.currentThread().join();
    }
}
