package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the mobile-auth API, served by the one stubs HTTP server (StubServer calls install).
 * POST /api/mobile-auth/start makes a flow with a fresh flowId and handoffSecret and an
 * accounts.google.com authorizationUrl that nothing fetches. finishGoogleSignIn stands for the user
 * finishing Google sign-in in the browser: it records the result and gives the link the server's
 * Google callback sends the browser back to. POST /api/mobile-auth/handoff answers 409 OAUTH_PENDING
 * until then, and a short-lived one-time ticket after; a wrong secret gets INVALID_HANDOFF_PROOF.
 */
public final class MobileAuthStub {
    /** Lifetime of a started flow. */
    public static volatile long flowTtlSeconds = 300;
    /** Lifetime of a ticket. */
    public static volatile long ticketTtlSeconds = 30;
    /** The environment this server stands for (sent back by start; the app does not check it). */
    public static volatile String environment = "prod";

    private static final Map<String, Flow> FLOWS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Flow {
        final String handoffSecret;
        final long expiresAtMillis;
        volatile String result;

        Flow(String handoffSecret, long expiresAtMillis) {
            this.handoffSecret = handoffSecret;
            this.expiresAtMillis = expiresAtMillis;
        }
    }

    private MobileAuthStub() {
    }

    public static void install(HttpServer server) {
        server.createContext("/api/mobile-auth/start", MobileAuthStub::start);
        server.createContext("/api/mobile-auth/handoff", MobileAuthStub::handoff);
    }

    /**
     * The user finished Google sign-in with result "success", "cancelled", ... Returns the
     * chat.example://oauth/google link the browser is sent back to.
     */
    public static String finishGoogleSignIn(String flowId, String result) {
        Flow flow = FLOWS.get(flowId);
        if (flow != null) {
            flow.result = result;
        }
        return "chat.example://oauth/google?flow_id=" + flowId + "&result=" + result;
    }

    private static void start(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(exchange.getRequestMethod()) || !"google".equals(field(body, "provider"))) {
            StubServer.respond(exchange, 400, "{\"code\":\"INVALID_REQUEST\"}");
            return;
        }
        String flowId = token(24);
        String secret = token(32);
        FLOWS.put(flowId, new Flow(secret, System.currentTimeMillis() + flowTtlSeconds * 1000L));
        String origin = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String authorizationUrl = "https://accounts.google.com/o/oauth2/v2/auth?response_type=code&client_id=stub"
                + "&redirect_uri=" + origin + "/api/mobile-auth/google/callback&state=" + flowId;
        StubServer.respond(exchange, 200, "{\"flowId\":\"" + flowId + "\",\"handoffSecret\":\"" + secret + "\",\"environment\":\""
                + environment + "\",\"origin\":\"" + origin + "\",\"authorizationUrl\":\"" + authorizationUrl
                + "\",\"expiresInSeconds\":" + flowTtlSeconds + "}");
    }

    private static void handoff(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String flowId = field(body, "flowId");
        Flow flow = flowId != null ? FLOWS.get(flowId) : null;
        if (flow == null || !flow.handoffSecret.equals(field(body, "handoffSecret"))) {
            StubServer.respond(exchange, 403, "{\"code\":\"INVALID_HANDOFF_PROOF\"}");
        } else if (flow.expiresAtMillis <= System.currentTimeMillis()) {
            FLOWS.remove(flowId);
            StubServer.respond(exchange, 410, "{\"code\":\"OAUTH_EXPIRED\"}");
        } else if (flow.result == null) {
            StubServer.respond(exchange, 409, "{\"code\":\"OAUTH_PENDING\"}");
        } else if (!flow.result.equals("success")) {
            FLOWS.remove(flowId);
            StubServer.respond(exchange, 400, "{\"code\":\"GOOGLE_AUTH_FAILED\"}");
        } else {
            FLOWS.remove(flowId);
            StubServer.respond(exchange, 200, "{\"ticket\":\"" + token(32) + "\",\"expiresInSeconds\":" + ticketTtlSeconds + "}");
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
