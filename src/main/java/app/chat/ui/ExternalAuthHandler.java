/*
 * Runs the app side of an external Google sign-in for the web page shown in the chat fragment.
 * Flows are started and completed through PendingFlowLoader on the IO dispatcher, and
 * validateRequest and validateCompletedFlow check them. The sign-in URL opens in a Custom Tab or
 * falls back to a browser, and isOauthCallback recognises the return deep link. The issued ticket
 * waits in pendingState until deliverTicket can post it as a JSON web message to the page whose
 * current URL equals the flow's web origin. Failures reach that same page through postError, with
 * codes chosen by errorCode.
 */
package app.chat.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lorvito.chat.MainActivity;

import java.io.IOException;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

import androidx.browser.customtabs.CustomTabsIntent;

import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import util.UrlUtils;

/** Google 外部登录：打开浏览器、校验认证流程，并向网页回传票据或错误码。 */
public final class ExternalAuthHandler {
    /** 可原样回传给网页的错误码。 */
    public static final Set OAUTH_ERROR_CODES = SetsKt.setOf(new String[]{"INVALID_HANDOFF_PROOF", "OAUTH_PENDING", "OAUTH_EXPIRED",
            "GOOGLE_AUTH_FAILED"});
    /**
     * The fragment that receives web messages. When it is null, postError drops errors and
     * deliverTicket keeps a live ticket waiting.
     */
    public BaiChatFragment hostFragment;
    public Job authJob;
    /**
     * Job of the last SuspendTask started by launchPending. While this job is active,
     * launchPending starts no other task.
     */
    public Job pendingJob;
    /**
     * Ticket that launchPending hands to a new SuspendTask; null means there is nothing to launch.
     */
    public String pendingTicket;
    /**
     * Ticket waiting to be posted, together with its flow and an expiry in epoch milliseconds.
     * deliverTicket clears it once it is posted or expired. WebViewCallback clears it when the
     * environment switches away from the flow's environment.
     */
    public IssuedTicket pendingState;
    public final MainActivity activity;
    public final CoroutineScope scope;
    public final MobileAuthApi authStore;
    public final PendingAuthStore client;

    public ExternalAuthHandler(MainActivity activity, CoroutineScope scope, MobileAuthApi authStore, PendingAuthStore client) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        this.activity = activity;
        this.scope = scope;
        this.authStore = authStore;
        this.client = client;
    }

    /**
     * Runs PendingFlowLoader mode 0. Returns the suspension marker if the task suspends, otherwise Unit.
     */
    public static final Object startFlow(ExternalAuthHandler handler, Continuation continuation) {
        // withContext runs the loader's work off the calling thread and resumes the caller in its
        // own context when the work finishes.
        Object result = BuildersKt.withContext(Dispatchers.getIO(), new PendingFlowLoader(handler, null, 0), continuation);
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    /**
     * Maps a failure to a code the page understands. A MobileAuthException whose apiCode is in
     * OAUTH_ERROR_CODES passes that code through. Any other MobileAuthException ends at fallback,
     * even if it is also an IOException, because of the else-if. A plain IOException becomes
     * NETWORK_ERROR, and everything else returns fallback. For example, apiCode OAUTH_EXPIRED
     * returns OAUTH_EXPIRED, and an unlisted code such as UNKNOWN returns fallback.
     */
    public static final String errorCode(ExternalAuthHandler handler, Exception exception, String fallback) {
        if (exception instanceof MobileAuthException) {
            String apiCode = ((MobileAuthException) exception).apiCode;
            // A null apiCode is not in the set either, so it also ends at fallback.
            if (!OAUTH_ERROR_CODES.contains(apiCode)) {
                apiCode = null;
            }
            if (apiCode != null) {
                return apiCode;
            }
        } else if (exception instanceof IOException) {
            return "NETWORK_ERROR";
        }
        return fallback;
    }

    /**
     * Unlike startFlow, this returns whatever withContext yields, so the caller gets mode 1's own
     * result or the suspension marker directly.
     */
    public static final Object completeFlow(ExternalAuthHandler handler, Continuation continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(), new PendingFlowLoader(handler, null, 1), continuation);
    }

    /**
     * Opens url in a Custom Tab pinned to one browser package, with the title shown and ephemeral
     * browsing requested. If no activity can take it or the launch is refused, it retries through
     * openInBrowser with the same Uri and returns that result.
     */
    public static final boolean openInCustomTab(ExternalAuthHandler handler, String url) {
        Uri uri = Uri.parse(url);
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            Intent builderIntent = builder.build().intent;
            builderIntent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
            builderIntent.putExtra("androidx.browser.customtabs.extra.ENABLE_EPHEMERAL_BROWSING", true);
            CustomTabsIntent tabsIntent = builder.build();
            Intent intent = tabsIntent.intent;
            // Pinning the package makes startActivity throw ActivityNotFoundException when that
            // browser is absent, and that exception is what routes to the fallback.
            intent.setPackage("com.android.chrome");
            Context context = handler.activity;
            intent.setData(uri);
            context.startActivity(intent, tabsIntent.startAnimationBundle);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return handler.openInBrowser(uri);
        }
    }

    /**
     * Rejects a completed flow unless its ticket has 16 to 4096 characters and it expires in 1 to
     * 60 seconds, with both bounds inclusive. For example, a 4097-character ticket, or an expiry
     * of 0 or 61, throws IllegalArgumentException. Every check throws the same message, so a
     * caller cannot tell which rule failed.
     */
    public static final void validateCompletedFlow(ExternalAuthHandler handler, CompletedMobileAuthFlow flow) {
        int length = flow.ticket.length();
        if (16 > length || length >= 4097) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        long expiresInSeconds = flow.expiresInSeconds;
        if (1L > expiresInSeconds || expiresInSeconds >= 61L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /**
     * Checks a started flow with these rules: flowId and handoffSecret are each 16 to 4096
     * characters; the normalized origin equals the endpoint's origin; expiry is 1 to 300 seconds;
     * and the authorization URL is https on the Google accounts host with no user info and no
     * explicit port. Any failed check throws IllegalArgumentException.
     */
    public static final void validateRequest(ExternalAuthHandler handler, StartedMobileAuthFlow flow, MobileAuthEndpoint endpoint) {
        int flowIdLength = flow.flowId.length();
        if (16 > flowIdLength || flowIdLength >= 4097) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        int secretLength = flow.handoffSecret.length();
        if (16 > secretLength || secretLength >= 4097) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Only the flow's origin is normalized. The endpoint origin is compared as stored, so it
        // must already be in normalized form to match.
        if (!Intrinsics.areEqual(UrlUtils.normalizeOrigin(flow.origin), endpoint.origin)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        long expiresInSeconds = flow.expiresInSeconds;
        if (1L > expiresInSeconds || expiresInSeconds >= 301L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        Uri uri = Uri.parse(flow.authorizationUrl);
        if (!Intrinsics.areEqual(uri.getScheme(), "https")) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        String host = uri.getHost();
        String lowerCase;
        if (host != null) {
            // Locale.ROOT keeps lowercasing independent of the device language, so a host written
            // as ACCOUNTS.GOOGLE.COM matches on every device.
            Locale locale = Locale.ROOT;
            lowerCase = host.toLowerCase(locale);
        } else {
            lowerCase = null;
        }
        if (!Intrinsics.areEqual(lowerCase, "accounts.google.com")) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        String userInfo = uri.getUserInfo();
        // Blank user info is tolerated; only non-blank text before an @ in the authority is
        // rejected.
        if (userInfo != null && !StringsKt.isBlank(userInfo)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (uri.getPort() != -1) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /**
     * Matches the sign-in return deep link by exact scheme, host and path. Query and fragment are
     * ignored, and a path such as /google/ with a trailing slash does not match.
     */
    public static boolean isOauthCallback(Uri uri) {
        return Intrinsics.areEqual(uri.getScheme(), "chat.example") && Intrinsics.areEqual(uri.getHost(), "oauth")
                && Intrinsics.areEqual(uri.getPath(), "/google");
    }

    /**
     * Starts SuspendTask with pendingTicket on scope, unless no ticket is waiting or the previous
     * task is still active, so repeated calls never run two tasks at once. pendingTicket is not
     * cleared here.
     */
    public final void launchPending() {
        String ticket = this.pendingTicket;
        if (ticket != null) {
            Job job = this.pendingJob;
            if (job == null || !job.isActive()) {
                SuspendTask task = new SuspendTask(this, ticket, null);
                this.pendingJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
                return;
            }
        }
    }

    /**
     * Tries a VIEW intent for the browsable url pinned to one browser package, then the same
     * intent with no package so any browser can take it. It returns false only when both launches
     * throw ActivityNotFoundException or SecurityException.
     */
    public final boolean openInBrowser(Uri url) {
        Context context = this.activity;
        Intent intent = new Intent("android.intent.action.VIEW", url);
        intent.addCategory("android.intent.category.BROWSABLE");
        // The copy is pinned while the original intent stays unpinned for the fallback launch.
        Intent chromeIntent = new Intent(intent).setPackage("com.android.chrome");
        Intrinsics.checkNotNullExpressionValue(chromeIntent, "setPackage(...)");
        try {
            context.startActivity(chromeIntent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException | SecurityException e2) {
                return false;
            }
        }
    }

    /**
     * Posts an external_auth_error message only when a fragment is attached and its current URL
     * equals origin exactly; otherwise the error is dropped. The JSON carries version 1, provider
     * google, the environment value, requestId and code, and is passed to postWebMessage together
     * with origin.
     */
    public final void postError(Environment2 environment, String origin, String requestId, String code) {
        try {
            BaiChatFragment fragment = hostFragment;
            if (fragment == null || !Intrinsics.areEqual(fragment.getCurrentUrl(), origin)) {
                return;
            }
            String message = new JSONObject().put("version", 1).put("type", "external_auth_error").put("provider", "google")
                    .put("environment", environment.value).put("requestId", requestId).put("code", code).toString();
            fragment.postWebMessage(message, origin);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Takes environment, web origin and request id from the pending flow.
     */
    public final void postErrorFor(PendingExternalAuth pending, String code) {
        postError(pending.environment, pending.webOrigin, pending.requestId, code);
    }

    /**
     * Sends the waiting ticket to the page, or reports it expired; with no pendingState nothing
     * happens. An expired ticket, meaning expiresAt at or before now in epoch milliseconds, is
     * cleared, AuthHandlerTask mode 1 is launched, and OAUTH_EXPIRED is posted. A live ticket is
     * posted only when a fragment is attached, web messages are enabled, and the current URL
     * equals the flow's web origin. Otherwise pendingState stays, so a later call can try again.
     */
    public final void deliverTicket() {
        try {
            IssuedTicket state = this.pendingState;
            if (state != null) {
                PendingExternalAuth pending = state.pending;
                if (state.expiresAt <= System.currentTimeMillis()) {
                    // Cleared first, so a later call finds nothing and cannot report the same
                    // expiry twice.
                    this.pendingState = null;
                    AuthHandlerTask task = new AuthHandlerTask(this, null, 1);
                    BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
                    postErrorFor(pending, "OAUTH_EXPIRED");
                    return;
                }
                BaiChatFragment fragment = hostFragment;
                if (fragment != null) {
                    if (fragment.postMessageEnabled && fragment.getCurrentUrl() != null) {
                        // A page from any other origin receives nothing, and the ticket stays
                        // pending for when the matching origin is loaded.
                        if (!Intrinsics.areEqual(fragment.getCurrentUrl(), pending.webOrigin)) {
                            return;
                        }
                        String message = new JSONObject().put("version", 1).put("type", "external_auth_ticket")
                                .put("provider", pending.provider).put("environment", pending.environment.value)
                                .put("requestId", pending.requestId).put("ticket", state.ticket).toString();
                        fragment.postWebMessage(message, pending.webOrigin);
                        // A posted ticket is used up: it and its stored flow go, so no later page load gets it again.
                        this.pendingState = null;
                        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AuthHandlerTask(this, null, 1));
                    }
                    return;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // JSONException 为受检异常，这里不包装直接抛出。
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
