/*
 * Runs one of three blocking background jobs through one coroutine body class, chosen by kind.
 * Kind 0 encrypts a pending external-auth flow and saves it to SharedPreferences. Kind 1 probes a
 * service site's URL and turns the reply into a HealthStatus. Any other kind fetches a URL and
 * returns its body text or null. input and httpHolder carry the job's arguments, and create casts
 * them to the types that kind expects, so a mismatched pair fails with a ClassCastException.
 * invoke and invokeSuspend both route into g, which does all the work in one pass with no
 * suspension point.
 */
package app.chat.ui;

import android.content.SharedPreferences;
import android.util.Base64;

import java.net.SocketTimeoutException;

import javax.crypto.Cipher;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.net.NetworkCache;

public final class ServiceStatusProbe extends SuspendLambda
        implements Function2<Object, Object, Object> {

    /**
     * Selects the job in create, invoke and g: 0, 1, or any other value for the plain fetch.
     */
    public final int kind;

    /**
     * Job argument matching kind: an ExternalAuthHandler, a ServiceSite or a URL string.
     */
    public final Object input;
    /**
     * The PendingExternalAuth to store for kind 0, or the NetworkCache whose value is the
     * OkHttpClient for the fetch kinds.
     */
    public final Object httpHolder;

    public ServiceStatusProbe(Object input, Object httpClient, Continuation continuation, int kind) {

        super(2, continuation);

        this.kind = kind;
        this.input = input;
        this.httpHolder = httpClient;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (kind) {
            case 0:
                return new ServiceStatusProbe((ExternalAuthHandler) this.input, (PendingExternalAuth) this.httpHolder, continuation, 0);
            case 1:
                return new ServiceStatusProbe((ServiceSite) this.input, (NetworkCache) this.httpHolder, continuation, 1);
            default:
                return new ServiceStatusProbe((String) this.input, (NetworkCache) this.httpHolder, continuation, 2);
        }
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int kind = this.kind;
        CoroutineScope scope = (CoroutineScope) p1;
        Continuation continuation = (Continuation) p2;
        switch (kind) {
            case 0: {
                ServiceStatusProbe probe = (ServiceStatusProbe) create(scope, continuation);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                // Kind 0 always returns Unit to the caller and discards g's result.
                probe.g(unit);
                return unit;
            }
            case 1:
                return ((ServiceStatusProbe) create(scope, continuation)).g(Unit.INSTANCE);
            default:
                return ((ServiceStatusProbe) create(scope, continuation)).g(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        return g(result);
    }

    public final Object g(Object result) {
        try {
            switch (this.kind) {
                case 0: {
                    Object outcome;

                    kotlin.ResultKt.throwOnFailure(result);

                    ExternalAuthHandler handler = (ExternalAuthHandler) this.input;

                    PendingAuthStore pendingAuthStore = handler.client;
                    PendingExternalAuth flow = (PendingExternalAuth) this.httpHolder;

                    // Holding the store's monitor makes concurrent saves through the same store
                    // run one after another, each with its own encrypt and commit.
                    synchronized (pendingAuthStore) {
                        JSONObject stored = new JSONObject()
                                .put("flowId", flow.flowId)
                                .put("handoffSecret", flow.handoffSecret)
                                .put("provider", flow.provider)
                                .put("environment", flow.environment.value)
                                .put("origin", flow.origin)
                                .put("webOrigin", flow.webOrigin)
                                .put("entryUrl", flow.entryUrl)
                                .put("requestId", flow.requestId)
                                .put("expiresAt", flow.expiresAt);

                        String text = stored.toString();
                        byte[] plaintext = text.getBytes(kotlin.text.Charsets.UTF_8);

                        // No IV is passed to init, so the cipher generates one for each save. It
                        // is read back with getIV and kept next to the ciphertext, which carries
                        // the GCM tag.
                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

                        cipher.init(Cipher.ENCRYPT_MODE, PendingAuthStore.getOrCreateKey());

                        // The alias bytes are authenticated but not encrypted, so decryption must
                        // supply the same associated data or the tag check fails.
                        cipher.updateAAD(PendingAuthStore.pendingKeyAlias);

                        byte[] encrypted = cipher.doFinal(plaintext);

                        // Stored as "<iv>.<ciphertext>", both Base64.
                        String encoded = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) +
                                '.' +
                                Base64.encodeToString(encrypted, Base64.NO_WRAP);

                        SharedPreferences prefs = pendingAuthStore.prefs;
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(prefs, "prefs");

                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putString("encrypted_pending_flow", encoded);
                        // commit writes synchronously, so the flow is persisted before g returns.
                        editor.commit();

                        outcome = kotlin.Unit.INSTANCE;
                    }

                    return outcome;
                }
                case 1: {
                    // TIMEOUT is the result for every failure, not only for real timeouts.
                    HealthStatus failureStatus = HealthStatus.TIMEOUT;
                    // The context is captured up front so the cancellation check after a failure
                    // can use it.
                    CoroutineContext continuation = getContext();

                    ResultKt.throwOnFailure(result);
                    try {
                        Request.Builder builder = new Request.Builder();

                        builder.url(((ServiceSite) this.input).url);
                        builder.method("GET", null);

                        Request request = builder.build();
                        OkHttpClient client = (OkHttpClient) ((NetworkCache) this.httpHolder).value;

                        Response response = client.newCall(request).execute();
                        HealthStatus status;

                        try {
                            int code = response.code();
                            // Only a 2xx reply with a body whose JSON status field equals UP
                            // counts as AVAILABLE. For example, a 200 with status DOWN, a 503 or a
                            // missing body all give TIMEOUT.
                            if (200 <= code && code < 300) {
                                ResponseBody funcBody = response.body();
                                if (funcBody != null) {
                                    String responseText = funcBody.string();

                                    // A body that is not a JSON object throws JSONException, which
                                    // is handled below as a generic failure rather than as a
                                    // timeout.
                                    JSONObject json = new JSONObject(responseText);
                                    String statusValue = json.optString("status", "");

                                    boolean available = Intrinsics.areEqual(statusValue, "UP");

                                    status = available ? HealthStatus.AVAILABLE : failureStatus;
                                } else {
                                    status = failureStatus;
                                }
                            } else {
                                status = failureStatus;
                            }
                        } catch (Throwable throwable) {
                            // Closes the response while keeping the original error, then rethrows
                            // so the handler below classifies it.
                            CloseableKt.closeFinally(response, throwable);
                            throw throwable;
                        }

                        // On the success path the response is closed after string() has read the
                        // whole body.
                        response.close();
                        return status;
                    } catch (Exception e) {
                        // A socket timeout returns TIMEOUT directly, without the cancellation
                        // check.
                        if (e instanceof SocketTimeoutException) {
                            return failureStatus;
                        }
                    }

                    // Other failures rethrow if the coroutine was cancelled, else count as a timeout.
                    Intrinsics.checkNotNull(continuation);
                    JobKt.ensureActive(continuation);
                    return failureStatus;
                }
                default: {
                    ResultKt.throwOnFailure(result);
                    try {
                        Request.Builder builder = new Request.Builder();

                        builder.url((String) this.input);
                        builder.method("GET", null);

                        Request request = builder.build();
                        OkHttpClient client = (OkHttpClient) ((NetworkCache) this.httpHolder).value;

                        Response response = client.newCall(request).execute();
                        String body;

                        try {
                            int code = response.code();
                            // Non-2xx replies and missing bodies return null, the same result as a
                            // network error.
                            if (200 <= code && code < 300) {
                                ResponseBody funcBody = response.body();
                                body = funcBody != null ? funcBody.string() : null;
                            } else {
                                body = null;
                            }
                        } catch (Throwable throwable) {
                            CloseableKt.closeFinally(response, throwable);
                            throw throwable;
                        }

                        response.close();
                        return body;
                    } catch (Exception e) {
                        // Any Exception, including an IOException from execute or string, yields
                        // null. Errors still reach the outer catch.
                        return null;
                    }
                }
            }
        } catch (Throwable b) {
            // Rethrows whatever escaped without wrapping it, so errors and a CancellationException
            // from ensureActive leave g unchanged.
            throw rethrowOrReturnNull(b);
        }
    }

    /**
     * An unchecked generic cast lets any Throwable be thrown from g without a throws clause. The
     * method always throws and never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowOrReturnNull(Throwable undeclared$) throws T {
        throw (T) undeclared$;
    }

}
