/*
 * Drives the external sign-in round trip through a real MainActivity under Robolectric. launch()
 * shows the first site in a PageWebView, start() hands the page's start message to the fragment
 * and reads the flow id from the state parameter of the browser intent, and back() delivers the
 * return link as a new intent. The stub server answers both the services config and the
 * mobile-auth API. MobileAuthStub.flowTtlSeconds and the lorvito.mobileAuthOrigin property are
 * static, process-wide state, so tearDown resets both. Posted messages queue in page.messages,
 * which message() drains in order; the rules tests call the validators, UrlUtils and MobileAuthApi
 * without an activity.
 */
package app.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebViewClient;

import com.lorvito.chat.MainActivity;
import com.lorvito.chat.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import app.chat.ui.BaiChatFragmentTest.PageWebView;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import language.LanguageResolver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.AndroidKeyStoreProvider;
import stubs.MobileAuthStub;
import stubs.StubServer;
import util.UrlUtils;

/**
 * External Google sign-in as MainActivity joins it, against the stubs server: the page's start message goes to
 * BaiChatFragment.onAuthStartMessage, the browser's return comes as a chat.example://oauth/google intent, and what
 * the page receives is recorded by a PageWebView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w390dp-h844dp")
public class ExternalAuthTest {
    /**
     * Every ticket and error assertion expects requestId r1 from this message echoed back.
     */
    private static final String START =
            "{\"version\":1,\"type\":\"external_auth_start\",\"provider\":\"google\",\"requestId\":\"r1\",\"clientCredential\":\"c\"}";
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private BaiChatFragment fragment;
    /**
     * The WebViewClient of the original WebView; it stays attached to that view, so callbacks for
     * page must be fed through this saved reference.
     */
    private WebViewClient client;
    private PageWebView page;

    /**
     * No activity is built here: each test calls launch() itself, so the restart test can launch
     * twice against the same stored flow.
     */
    @Before
    public void setUp() {
        server = StubServer.start(Paths.get("stubs/services.json"));
        System.setProperty("lorvito.servicesConfigUrl", server.baseUrl() + "/services.json");
        // Points start and ticket calls at the stub server, so MobileAuthStub plays the auth API.
        System.setProperty("lorvito.mobileAuthOrigin", server.baseUrl());
        // Gives Robolectric an AndroidKeyStore, which holds the key that encrypts the pending flow
        // and which the first test loads again to decrypt it.
        AndroidKeyStoreProvider.register();
    }

    @After
    public void tearDown() {
        server.close();
        // Restores the default lifetime that the failures test lowers to 1 s.
        MobileAuthStub.flowTtlSeconds = 300;
        // One test points this at a closed port and then removes it; clearing it keeps that out of
        // the next test.
        System.clearProperty("lorvito.mobileAuthOrigin");
    }

    // ---- one test per job ----

    @Test
    public void startOpensGoogleInACustomTabAndStoresTheFlowEncrypted() throws Exception {
        launch();
        fragment.onAuthStartMessage(START, server.baseUrl(), true);
        // startedActivity() polls, since the browser intent is only started after the start call
        // to the API returns on an IO thread.
        Intent tab = startedActivity();
        assertEquals("com.android.chrome", tab.getPackage());
        assertTrue(tab.getDataString().startsWith("https://accounts.google.com/o/oauth2/"));
        assertTrue(tab.getBooleanExtra("androidx.browser.customtabs.extra.ENABLE_EPHEMERAL_BROWSING", false));
        // Extras set on the custom tab: ephemeral browsing on, and a title visibility of 1.
        assertEquals(1, tab.getIntExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 0));

        // AES-GCM under the key store's key, with the AAD.
        String[] parts = stored().split("\\.");
        // The stored value is two Base64 parts joined by a dot, the GCM IV and then the ciphertext
        // with its 128-bit tag, under the key alias bai_mobile_auth_pending_v1.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey("bai_mobile_auth_pending_v1", null),
                new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
        // The AAD must match byte for byte; any other AAD makes doFinal fail the tag check.
        cipher.updateAAD("bai-mobile-auth-pending-v1".getBytes(StandardCharsets.UTF_8));
        JSONObject flow = new JSONObject(new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8));
        // The flow id is sent as the state parameter, which is how a later return link is matched
        // to this stored flow.
        assertEquals(Uri.parse(tab.getDataString()).getQueryParameter("state"), flow.getString("flowId"));
        assertEquals(server.baseUrl(), flow.getString("webOrigin"));
        // entryUrl is the page shown at start; the return test shows it being loaded again before
        // the ticket is posted.
        assertEquals(page.getUrl(), flow.getString("entryUrl"));
        assertEquals("r1", flow.getString("requestId"));

        // Without Chrome any browser; without any browser the page hears BROWSER_UNAVAILABLE and the flow goes.
        shadowOf(controller.get().getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.other.browser", "org.other.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(controller.get().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(controller.get().getPackageManager()).addIntentFilterForActivity(browser, filter);
        fragment.onAuthStartMessage(START, server.baseUrl(), true);
        // A null package means the intent is left to any browser that matches the filter, not a
        // fixed one.
        assertNull(startedActivity().getPackage());
        shadowOf(controller.get().getPackageManager()).removeActivity(browser);
        fragment.onAuthStartMessage(START, server.baseUrl(), true);
        // With no browser left, the page gets BROWSER_UNAVAILABLE and the stored flow is removed.
        assertError("BROWSER_UNAVAILABLE");
        assertNull(stored());
    }

    @Test
    public void returnFetchesTheTicketOnceSignInIsDoneReloadingTheEntryPageFirst() throws Exception {
        launch();
        String flowId = start();
        // Switching away first shows that a return link brings the chat tab forward again.
        controller.get().selectTab(R.id.tab_service);
        // Returning with success before the server has finished sign-in yields OAUTH_PENDING, and
        // the flow is kept so a later return can still complete.
        back("chat.example://oauth/google?flow_id=" + flowId + "&result=success");
        assertEquals(R.id.tab_bai, controller.get().currentTabId);
        assertError("OAUTH_PENDING");
        assertNotNull(stored());

        String entry = page.getUrl();
        // Moves the page off the entry URL, so the return must reload the entry page before
        // answering.
        page.loadUrl("https://elsewhere.example/chat");
        // finishGoogleSignIn marks the flow done on the stub and returns the link the browser
        // would open.
        back(MobileAuthStub.finishGoogleSignIn(flowId, "success"));
        waitFor(() -> entry.equals(page.getUrl()));
        // No ticket is posted while the reloaded entry page has not finished.
        assertTrue(page.messages.isEmpty());
        finishPage(entry);
        JSONObject ticket = message();
        assertEquals("external_auth_ticket", ticket.getString("type"));
        assertEquals("google", ticket.getString("provider"));
        assertEquals("prod", ticket.getString("environment"));
        assertEquals("r1", ticket.getString("requestId"));
        assertTrue(ticket.getString("ticket").length() >= 16);
        // The ticket is used up: the next page load gets nothing, and the stored flow is gone.
        finishPage(entry);
        settle();
        assertTrue(page.messages.isEmpty());
        assertNull(stored());
    }

    @Test
    public void failuresReachThePageAsErrorCodes() throws Exception {
        launch();
        // The link's result decides the code: Cancelled gives GOOGLE_AUTH_CANCELLED, access_denied
        // gives GOOGLE_AUTH_FAILED, each removing the stored flow.
        back(link(start(), "Cancelled"));
        assertError("GOOGLE_AUTH_CANCELLED");
        assertNull(stored());
        back(link(start(), "access_denied"));
        assertError("GOOGLE_AUTH_FAILED");

        // The server's own code: Google refused, though the link says success.
        String flowId = start();
        // The server records a refusal while the link below claims success; the server's code
        // wins.
        MobileAuthStub.finishGoogleSignIn(flowId, "access_denied");
        back(link(flowId, "success"));
        assertError("GOOGLE_AUTH_FAILED");
        assertNull(stored());

        // Another flow's id is ignored; past its lifetime (here the server's 1 s) the flow has expired.
        MobileAuthStub.flowTtlSeconds = 1;
        flowId = start();
        // A return for an unknown id posts nothing and leaves the current flow stored.
        back(link("AnotherFlowId-0123456789", "success"));
        settle();
        assertTrue(page.messages.isEmpty());
        assertNotNull(stored());
        // With a 1 s lifetime, sleeping 1000 ms takes the flow past it, so the next return gets
        // OAUTH_EXPIRED.
        Thread.sleep(1000);
        back(link(flowId, "success"));
        assertError("OAUTH_EXPIRED");
        assertNull(stored());

        // No API answering, no API set.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("lorvito.mobileAuthOrigin", "http://127.0.0.1:" + socket.getLocalPort());
        }
        fragment.onAuthStartMessage(START, server.baseUrl(), true);
        assertError("NETWORK_ERROR");
        System.clearProperty("lorvito.mobileAuthOrigin");
        // With the property cleared, no auth origin is configured and starting fails with
        // OAUTH_START_FAILED.
        fragment.onAuthStartMessage(START, server.baseUrl(), true);
        assertError("OAUTH_START_FAILED");
    }

    @Test
    public void aFlowStoredBeforeTheAppRestartedStillCompletes() throws Exception {
        launch();
        String flowId = start();
        // Destroys the activity; only the encrypted entry in shared preferences carries the flow
        // into the new launch.
        controller.pause().stop().destroy();
        launch();
        back(MobileAuthStub.finishGoogleSignIn(flowId, "success"));
        assertEquals("external_auth_ticket", message().getString("type"));

        // Unreadable stored data is dropped without a word to the page.
        controller.get().getSharedPreferences("mobile_auth_pending", 0).edit().putString("encrypted_pending_flow", "x.y").commit();
        back(link(flowId, "success"));
        settle();
        assertNull(stored());
        assertTrue(page.messages.isEmpty());
        // So is a flow of an environment this build does not know.
        assertThrows(IllegalArgumentException.class, () -> LanguageResolver.parseEnvironment("staging"));
    }

    // ---- rules ----

    @Test
    public void validateRequestTakesOnlyAGoogleHttpsUrlFromTheEndpointsOriginWithinLimits() {
        MobileAuthEndpoint endpoint = new MobileAuthEndpoint(Environment2.PROD, "https://auth.example");
        String id = "0123456789abcdef";
        String google = "https://accounts.google.com/o/oauth2/v2/auth";
        // Accepted although the origin differs from the endpoint's in case, explicit default port
        // 443 and trailing slash; 300 s is the longest lifetime allowed.
        ExternalAuthHandler.validateRequest(null, flow(id, "HTTPS://Auth.Example:443/", google, 300), endpoint);
        // Each is refused for one reason: an id of 15 characters against the accepted 16, another
        // origin, 301 s, 0 s, plain http, an explicit port, user info, or a host that only begins
        // with the Google host.
        StartedMobileAuthFlow[] refused = {
            flow("0123456789abcde", "https://auth.example", google, 60),
            flow(id, "https://other.example", google, 60),
            flow(id, "https://auth.example", google, 301),
            flow(id, "https://auth.example", google, 0),
            flow(id, "https://auth.example", "http://accounts.google.com/o", 60),
            flow(id, "https://auth.example", "https://accounts.google.com:443/o", 60),
            flow(id, "https://auth.example", "https://user@accounts.google.com/o", 60),
            flow(id, "https://auth.example", "https://accounts.google.com.evil.example/o", 60),
        };
        for (StartedMobileAuthFlow flow : refused) {
            assertThrows(flow.toString(), IllegalArgumentException.class,
                    () -> ExternalAuthHandler.validateRequest(null, flow, endpoint));
        }
        // A completed flow may last 60 s but not 61, and a five-character id is refused.
        ExternalAuthHandler.validateCompletedFlow(null, new CompletedMobileAuthFlow(id, 60));
        assertThrows(IllegalArgumentException.class,
                () -> ExternalAuthHandler.validateCompletedFlow(null, new CompletedMobileAuthFlow(id, 61)));
        assertThrows(IllegalArgumentException.class,
                () -> ExternalAuthHandler.validateCompletedFlow(null, new CompletedMobileAuthFlow("short", 30)));
    }

    @Test
    public void originsAreCanonicalAndOnlyHttpsOrLoopbackIsTrusted() {
        // Scheme and host are lowercased, the default port and a trailing slash dropped; a
        // non-default port is kept.
        assertEquals("https://example.com", UrlUtils.normalizeOrigin("HTTPS://Example.COM:443/"));
        assertEquals("http://127.0.0.1:8080", UrlUtils.normalizeOrigin("http://127.0.0.1:8080"));
        // Anything beyond an origin, such as a path, user info or query, gives null, as does
        // about:blank.
        assertNull(UrlUtils.normalizeOrigin("https://example.com/chat"));
        assertNull(UrlUtils.normalizeOrigin("https://u:p@example.com"));
        assertNull(UrlUtils.normalizeOrigin("https://example.com?q=1"));
        assertNull(UrlUtils.normalizeOrigin("about:blank"));
        assertEquals("https://example.com:8443", UrlUtils.requireTrustedHttpsOrigin("https://example.com:8443"));
        // Plain http gives null unless the host is loopback, as the localhost case shows.
        assertNull(UrlUtils.requireTrustedHttpsOrigin("http://example.com"));
        assertEquals("http://localhost:9", UrlUtils.requireTrustedHttpsOrigin("http://localhost:9"));
        assertEquals("https://example.com:8443", UrlUtils.originOf("https://example.com:8443/a/b?c#d"));
    }

    @Test
    public void answersAreCappedAt64KiBAndOnlyTheKnownServerCodesReachThePage() throws Exception {
        // Shared with the handler: index 0 is the status as text, index 1 the body, both set
        // before each case.
        String[] reply = new String[2];
        HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.createContext("/api/mobile-auth/start", exchange -> {
            byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
            exchange.getRequestBody().readAllBytes();
            // A negative status stands for the same status without a declared length.
            int status = Integer.parseInt(reply[0]);
            // Status 0 length makes the JDK server send a chunked body, so the client sees no
            // declared length.
            exchange.sendResponseHeaders(Math.abs(status), status < 0 ? 0 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        api.start();
        String base = "http://127.0.0.1:" + api.getAddress().getPort();
        MobileAuthApi client = new MobileAuthApi();
        // Bodies are ASCII, so pad() makes character length equal byte length: 65536 is accepted,
        // 65537 refused.
        String flow = "{\"flowId\":\"f\",\"handoffSecret\":\"s\",\"environment\":\"prod\",\"origin\":\"o\","
                + "\"authorizationUrl\":\"a\",\"expiresInSeconds\":60}";
        try {
            String[][] cases = {
                {"200", pad(flow, 65536), "OK"},
                {"200", pad(flow, 65537), "NETWORK_ERROR"},
                {"-200", pad(flow, 70000), "NETWORK_ERROR"},
                {"409", "{\"code\":\"OAUTH_PENDING\"}", "OAUTH_PENDING"},
                {"403", "{\"code\":\"INVALID_HANDOFF_PROOF\"}", "INVALID_HANDOFF_PROOF"},
                {"400", "{\"code\":\"SOMETHING_ELSE\"}", "FALLBACK"},
                {"500", "<html>oops</html>", "FALLBACK"},
                {"200", "{}", "FALLBACK"},
            };
            for (String[] c : cases) {
                reply[0] = c[0];
                reply[1] = c[1];
                String code;
                try {
                    // runBlocking lets the suspend startAuthFlow run from Java by passing its
                    // continuation explicitly.
                    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                            (scope, continuation) -> client.startAuthFlow(base, "google", "c", continuation));
                    code = "OK";
                } catch (Exception e) {
                    code = ExternalAuthHandler.errorCode(null, e, "FALLBACK");
                }
                // The message carries status and body length to identify the failing case.
                assertEquals(c[0] + " " + c[1].length(), c[2], code);
            }
        } finally {
            api.stop(0);
        }
    }

    // ---- helpers ----

    /** MainActivity on the chat tab, its first site shown in a PageWebView. */
    private void launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.selectTab(R.id.tab_bai);
        waitFor(() -> activity.findFragmentForTab(R.id.tab_bai) != null);
        fragment = (BaiChatFragment) activity.findFragmentForTab(R.id.tab_bai);
        String url = server.baseUrl() + "/health/web-main";
        // Waits for the first site load, which proves the fragment is set up and its client
        // attached.
        waitFor(() -> url.equals(shadowOf(fragment.binding.webView).getLastLoadedUrl()));
        client = shadowOf(fragment.binding.webView).getWebViewClient();
        page = new PageWebView(activity);
        // Every later message or key from the fragment reaches page instead of the original view.
        fragment.binding.webView = page;
        finishPage(url);
    }

    private void finishPage(String url) {
        // loadUrl makes page.getUrl() return url, since the fragment reads the current URL from
        // the view.
        page.loadUrl(url);
        client.onPageStarted(page, url, null);
        client.onPageFinished(page, url);
    }

    /** The page asks to sign in; returns the flow id the browser goes to Google with. */
    private String start() throws Exception {
        fragment.onAuthStartMessage(START, server.baseUrl(), true);
        return Uri.parse(startedActivity().getDataString()).getQueryParameter("state");
    }

    private Intent startedActivity() throws Exception {
        // peek waits without consuming; get then consumes, so the next call sees only a later
        // start.
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private void back(String link) {
        // Delivered to the running activity as a new intent, as a browser return would be.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private static String link(String flowId, String result) {
        return "chat.example://oauth/google?flow_id=" + flowId + "&result=" + result;
    }

    private String stored() {
        return controller.get().getSharedPreferences("mobile_auth_pending", 0).getString("encrypted_pending_flow", null);
    }

    private JSONObject message() throws Exception {
        waitFor(() -> !page.messages.isEmpty());
        // Removing the message lets assertError then check that no further message followed.
        return new JSONObject(page.messages.remove(0));
    }

    private void assertError(String code) throws Exception {
        JSONObject error = message();
        assertEquals("external_auth_error", error.getString("type"));
        assertEquals("r1", error.getString("requestId"));
        assertEquals(code, error.getString("code"));
        assertTrue(page.messages.isEmpty());
    }

    private static StartedMobileAuthFlow flow(String id, String origin, String authorizationUrl, long seconds) {
        return new StartedMobileAuthFlow(id, id, "prod", origin, authorizationUrl, seconds);
    }

    /** The JSON padded with spaces to the given length. */
    private static String pad(String json, int length) {
        return json + " ".repeat(length - json.length());
    }

    /** Lets the main looper and the IO threads run for a while. */
    private static void settle() throws InterruptedException {
        // About half a second of looper and IO time, for checks that something did not happen.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds (15 s at most); IO work runs on real threads meanwhile. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 750 rounds of 20 ms give the 15 s limit, plus the time each idle takes.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 750);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
