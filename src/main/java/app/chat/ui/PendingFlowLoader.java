/*
 * Coroutine body that either clears or reads a pending external sign-in flow that PendingAuthStore
 * keeps encrypted in SharedPreferences, reached through the handler's client field. Kind 1 reads
 * the stored string under the store's lock, decrypts it with AES-GCM using the store's key and
 * pendingKeyAlias as associated data, and parses the JSON into a PendingExternalAuth. It returns
 * that object only if the provider is google and both origins pass
 * UrlUtils.requireTrustedHttpsOrigin unchanged. A record that fails decryption, parsing or these
 * checks is removed with clearPending, and null is returned. Neither kind suspends, so invoke
 * returns the final value directly.
 */
package app.chat.ui;

import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import language.LanguageResolver;
import util.ResultUtils;
import util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

// Kind 0 clears the stored pending flow, kind 1 loads and validates it.
public final class PendingFlowLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public final ExternalAuthHandler store;

    public PendingFlowLoader(ExternalAuthHandler externalAuthHandler, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.store = externalAuthHandler;
    }

    /**
     * Each call gets a fresh instance of the same kind, bound to the new continuation.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (kind) {
            case 0:
                PendingFlowLoader loader = new PendingFlowLoader(this.store, continuation, 0);
                return loader;
            default:
                PendingFlowLoader loader2 = new PendingFlowLoader(this.store, continuation, 1);
                return loader2;
        }
    }

    /**
     * Kind 0 ignores the body's value and returns Unit; kind 1 returns the loaded
     * PendingExternalAuth or null.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (i) {
            case 0:
                PendingFlowLoader loader = (PendingFlowLoader) create(coroutineScope, continuation);
                Unit unit = Unit.INSTANCE;
                loader.invokeSuspend(unit);
                return unit;
            default:
                return ((PendingFlowLoader) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (kind) {
            case 0:
                ResultUtils.throwOnFailure(obj);
                this.store.client.clearPending();
                return Unit.INSTANCE;
            default:
                ResultUtils.throwOnFailure(obj);
                PendingAuthStore pendingAuthStore = this.store.client;
                PendingExternalAuth res;
                // Holds the store's monitor for the whole read, decrypt and possible clear, so
                // other code synchronized on the same store cannot run in between.
                synchronized (pendingAuthStore) {
                    SharedPreferences prefs = pendingAuthStore.prefs;
                    res = null;
                    // A missing entry means nothing is pending; res stays null and nothing is
                    // cleared.
                    String string = prefs.getString("encrypted_pending_flow", null);
                    if (string != null) {
                        try {
                            // Stored as "<iv>.<ciphertext>", both Base64 without wrapping.
                            List parts = StringsKt.split(string, new char[]{'.'}, false, 2);
                            // split with limit 2 gives at most two parts, so a string without '.'
                            // yields one part and fails here with IllegalArgumentException, which
                            // the catch below turns into a clear.
                            if (parts.size() != 2) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            // Malformed Base64 in either part throws IllegalArgumentException,
                            // which is handled the same way.
                            byte[] iv = Base64.decode((String) parts.get(0), 2);
                            byte[] encrypted = Base64.decode((String) parts.get(1), 2);
                            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                            // Mode 2 is Cipher.DECRYPT_MODE. A wrong key, IV, tag or associated
                            // data makes doFinal throw AEADBadTagException, a
                            // GeneralSecurityException, so a tampered record is cleared.
                            cipher.init(2, PendingAuthStore.getOrCreateKey(), new GCMParameterSpec(128, iv));
                            cipher.updateAAD(PendingAuthStore.pendingKeyAlias);
                            byte[] decrypted = cipher.doFinal(encrypted);
                            String json = new String(decrypted, Charsets.UTF_8);
                            JSONObject jsonObject = new JSONObject(json);
                            // getString and getLong throw JSONException when a field is missing or
                            // has the wrong type, so an incomplete record is cleared.
                            String flowId = jsonObject.getString("flowId");
                            String handoffSecret = jsonObject.getString("handoffSecret");
                            String provider = jsonObject.getString("provider");
                            String environmentName = jsonObject.getString("environment");
                            Environment2 environment = LanguageResolver.parseEnvironment(environmentName);
                            String origin = jsonObject.getString("origin");
                            // webOrigin is optional and falls back to origin.
                            String webOrigin = jsonObject.optString("webOrigin", jsonObject.getString("origin"));
                            String entryUrl = jsonObject.getString("entryUrl");
                            String requestId = jsonObject.getString("requestId");
                            long expiresAtMillis = jsonObject.getLong("expiresAt");
                            PendingExternalAuth pendingAuth = new PendingExternalAuth(flowId, handoffSecret, provider, environment, origin, webOrigin, entryUrl, requestId, expiresAtMillis);
                            // Only google flows are kept; any other provider sets pendingAuth to
                            // null, and the record is cleared.
                            if (provider.equals("google")) {
                                String trustedOrigin = UrlUtils.requireTrustedHttpsOrigin(origin);
                                MobileAuthEndpoint environmentOrigin;
                                if (trustedOrigin == null) {
                                    environmentOrigin = null;
                                } else {
                                    environmentOrigin = new MobileAuthEndpoint(environment, trustedOrigin);
                                }
                                // Each origin must come back from requireTrustedHttpsOrigin
                                // exactly as stored; an origin it rejects with null, or rewrites
                                // to a different string, fails, and so does a webOrigin that fails
                                // the same test.
                                if (!Intrinsics.areEqual(environmentOrigin != null ? environmentOrigin.origin : null, origin)
                                        || !Intrinsics.areEqual(UrlUtils.requireTrustedHttpsOrigin(webOrigin), webOrigin)) {
                                    pendingAuth = null;
                                }
                            } else {
                                pendingAuth = null;
                            }
                            if (pendingAuth == null) {
                                pendingAuthStore.clearPending();
                            } else {
                                res = pendingAuth;
                            }
                        } catch (Exception e) {
                            // GeneralSecurityException, IllegalArgumentException and JSONException
                            // mark an unreadable record, which is cleared while null is returned;
                            // any other exception propagates unchanged through rethrow.
                            if ((!(e instanceof GeneralSecurityException))) {
                                if ((!(e instanceof IllegalArgumentException))) {
                                    if ((!(e instanceof JSONException))) {
                                        throw rethrow(e);
                                    }
                                }
                            }
                            pendingAuthStore.clearPending();
                        }
                    }
                }
                return res;
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
