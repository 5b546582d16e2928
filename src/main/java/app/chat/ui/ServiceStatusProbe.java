package app.chat.ui;

import android.content.SharedPreferences;
import android.util.Base64;

import java.net.SocketTimeoutException;

import javax.crypto.Cipher;

import org.json.JSONObject;

import app.net.NetworkCache;

/**
 * One class serves three coroutine bodies selected by kind. Kind 0 stores a pending external auth
 * flow encrypted. Kind 1 checks a service site's health. Any other kind returns a URL's response
 * body as a String.
 */
public final class ServiceStatusProbe extends n3.h
        implements u3.p_2 {

    /**
     * Must match the types of input and httpHolder. The casts in a fail with ClassCastException on
     * a mismatch.
     */
    public final int kind;

    public final Object input;
    public final Object httpHolder;

    public ServiceStatusProbe(Object input, Object httpClient, l3.c_2 continuation, int kind) {

        super(continuation);

        this.kind = kind;
        this.input = input;
        this.httpHolder = httpClient;
    }

    @Override
    public final l3.c_2 a(Object value, l3.c_2 continuation) {
        switch (kind) {
            case 0:
                // For kind 0, httpHolder holds the flow being stored, not an HTTP client.
                return new ServiceStatusProbe((ExternalAuthHandler) this.input, (PendingExternalAuth) this.httpHolder, continuation, 0);
            case 1:
                return new ServiceStatusProbe((ServiceSite) this.input, (NetworkCache) this.httpHolder, continuation, 1);
            default:
                return new ServiceStatusProbe((String) this.input, (NetworkCache) this.httpHolder, continuation, 2);
        }
    }

    @Override
    public final Object c(Object p1, Object p2) {
        int kind = this.kind;
        d4.s_2 scope = (d4.s_2) p1;
        l3.c_2 continuation = (l3.c_2) p2;
        switch (kind) {
            case 0: {
                // Kind 0 discards the result of g and always returns the unit value.
                ServiceStatusProbe probe = (ServiceStatusProbe) a(scope, continuation);
                h3.f_2 unit = h3.f_2.c;
                probe.g(unit);
                return unit;
            }
            case 1:
                return ((ServiceStatusProbe) a(scope, continuation)).g(h3.f_2.c);
            default:
                return ((ServiceStatusProbe) a(scope, continuation)).g(h3.f_2.c);
        }
    }

    @Override
    public final Object g(Object result) {
        try {
            switch (this.kind) {
                case 0: {
                    Object outcome;

                    s4.l_2.T(result);

                    ExternalAuthHandler handler = (ExternalAuthHandler) this.input;

                    PendingAuthStore pendingAuthStore = handler.client;
                    PendingExternalAuth flow = (PendingExternalAuth) this.httpHolder;

                    // Locking the store serializes concurrent writes of the pending flow.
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
                        byte[] plaintext = text.getBytes(c4.a_2.a);

                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

                        // No IV is passed, so the IV actually used is read back from the cipher
                        // afterwards and stored with the ciphertext. Decryption needs that IV.
                        cipher.init(Cipher.ENCRYPT_MODE, PendingAuthStore.getOrCreateKey());

                        // Decryption must supply the same AAD, otherwise the GCM tag check fails.
                        cipher.updateAAD(PendingAuthStore.pendingKeyAlias);

                        // The GCM tag is appended to the doFinal output, so it is part of the
                        // stored ciphertext. NO_WRAP keeps newlines out, and '.' is not a Base64
                        // character, so the stored string splits unambiguously.
                        byte[] encrypted = cipher.doFinal(plaintext);

                        // Stored as "<iv>.<ciphertext>", both Base64.
                        String encoded = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) +
                                '.' +
                                Base64.encodeToString(encrypted, Base64.NO_WRAP);

                        SharedPreferences prefs = pendingAuthStore.prefs;
                        v3.g_2.d(prefs, "prefs");

                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putString("encrypted_pending_flow", encoded);
                        // commit writes synchronously, so the value is stored before the lock is
                        // released.
                        editor.commit();

                        outcome = h3.f_2.c;
                    }

                    return outcome;
                }
                case 1: {
                    // Only a 2xx response whose JSON "status" is exactly "UP" gives AVAILABLE. A
                    // non-2xx code, a missing body, any other value, or a missing key (read as "")
                    // all give TIMEOUT.
                    HealthStatus failureStatus = HealthStatus.TIMEOUT;
                    l3.h continuation = this.g_3;

                    s4.l_2.T(result);
                    try {
                        b2.i builder = new b2.i();

                        builder.n(((ServiceSite) this.input).url);
                        builder.i("GET", null);

                        k4.s_2 request = builder.a();
                        k4.q_2 client = (k4.q_2) ((NetworkCache) this.httpHolder).value;

                        k4.u_2 response = (new o4.j_2(client, request)).e();
                        HealthStatus status;

                        try {
                            int code = response.i;
                            if (200 <= code && code < 300) {
                                k4.w_2 funcBody = response.l;
                                if (funcBody != null) {
                                    String responseText = funcBody.k();

                                    // Invalid JSON throws here. It is caught by the Exception
                                    // handler below and ends as TIMEOUT, unless the coroutine was
                                    // cancelled.
                                    JSONObject json = new JSONObject(responseText);
                                    String statusValue = json.optString("status", "");

                                    boolean available = v3.g_2.a(statusValue, "UP");

                                    status = available ? HealthStatus.AVAILABLE : failureStatus;
                                } else {
                                    status = failureStatus;
                                }
                            } else {
                                status = failureStatus;
                            }
                        } catch (Throwable throwable) {
                            r0.a_2.e(response, throwable);
                            throw throwable;
                        }

                        // The response is closed here only on the normal path.
                        response.close();
                        return status;
                    } catch (Exception e) {
                        if (e instanceof SocketTimeoutException) {
                            return failureStatus;
                        }
                    }

                    // Other failures rethrow if the coroutine was cancelled, else count as a timeout.
                    v3.g_2.b(continuation);
                    d4.v_2.e(continuation);
                    return failureStatus;
                }
                // A non-2xx code, a missing body, or any Exception gives null. Unlike kind 1,
                // there is no cancellation check.
                default: {
                    s4.l_2.T(result);
                    try {
                        b2.i builder = new b2.i();

                        builder.n((String) this.input);
                        builder.i("GET", null);

                        k4.s_2 request = builder.a();
                        k4.q_2 client = (k4.q_2) ((NetworkCache) this.httpHolder).value;

                        k4.u_2 response = (new o4.j_2(client, request)).e();
                        String body;

                        try {
                            int code = response.i;
                            if (200 <= code && code < 300) {
                                k4.w_2 funcBody = response.l;
                                body = funcBody != null ? funcBody.k() : null;
                            } else {
                                body = null;
                            }
                        } catch (Throwable throwable) {
                            r0.a_2.e(response, throwable);
                            throw throwable;
                        }

                        response.close();
                        return body;
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        } catch (Throwable b) {
            // Passes checked throwables on unchanged rather than wrapping them.
            throw rethrowOrReturnNull(b);
        }
    }

    /**
     * Always throws its argument and never returns. T is erased, which lets checked exceptions
     * through without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrowOrReturnNull(Throwable undeclared$) throws T {
        throw (T) undeclared$;
    }

}
