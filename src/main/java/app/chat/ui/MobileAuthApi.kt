/*
 * Posts JSON to the mobile-auth API and reads JSON back. The two public calls build bodies and
 * parse the fields they need; post() sends through executeRequest, which bridges OkHttp's enqueue
 * callbacks to a suspended coroutine via ResultDispatcher. The default client follows no redirects
 * and limits each whole call to 20 seconds.
 */
package app.chat.ui

import app.net.ResultDispatcher
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Client of the mobile-auth API: starts a sign-in flow and trades a finished flow for a handoff
 * ticket. Any non-2xx answer throws MobileAuthException with the answer's "code".
 */
class MobileAuthApi(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .followRedirects(false)
        .callTimeout(20, TimeUnit.SECONDS)
        .build()
) {
    /**
     * baseUrl is joined by plain concatenation; a missing field in the reply makes getString or
     * getLong throw JSONException.
     */
    suspend fun startAuthFlow(baseUrl: String, provider: String, credential: String): StartedMobileAuthFlow {
        val json = post("$baseUrl/api/mobile-auth/start", JSONObject().put("provider", provider).put("clientCredential", credential))
        return StartedMobileAuthFlow(
            json.getString("flowId"),
            json.getString("handoffSecret"),
            json.getString("environment"),
            json.getString("origin"),
            json.getString("authorizationUrl"),
            json.getLong("expiresInSeconds")
        )
    }

    suspend fun fetchHandoffTicket(pending: PendingExternalAuth): CompletedMobileAuthFlow {
        val body = JSONObject().put("provider", pending.provider).put("flowId", pending.flowId).put("handoffSecret", pending.handoffSecret)
        // Posts to the origin stored with the pending flow, not to a caller-given base URL.
        val json = post("${pending.origin}/api/mobile-auth/handoff", body)
        return CompletedMobileAuthFlow(json.getString("ticket"), json.getLong("expiresInSeconds"))
    }

    /** Runs the call; ResultDispatcher reads at most 64 KiB of the answer's body. */
    suspend fun executeRequest(request: Request): HttpResult = suspendCancellableCoroutine { continuation ->
        val call = client.newCall(request)
        // Cancelling the coroutine cancels the OkHttp call.
        continuation.invokeOnCancellation { call.cancel() }
        val dispatcher = ResultDispatcher(0, continuation)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = dispatcher.onUploadFailure(call, e)

            override fun onResponse(call: Call, response: Response) = dispatcher.onUploadResponse(call, response)
        })
    }

    private suspend fun post(url: String, body: JSONObject): JSONObject {
        val request = Request.Builder()
            .url(url)
            .header("Accept", "application/json")
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        val result = executeRequest(request)
        // Redirects are not followed, so a 3xx answer counts as a failure here too. A 404 whose
        // body has no code, for example, throws HTTP_404.
        if (result.statusCode !in 200..299) {
            // runCatching covers a body that is not JSON; optString gives an empty string for a
            // missing code, and both end in the HTTP_ fallback.
            val code = runCatching { JSONObject(result.body).optString("code") }.getOrNull()
            throw MobileAuthException(if (code.isNullOrBlank()) "HTTP_${result.statusCode}" else code)
        }
        // A 2xx reply that is not a JSON object throws JSONException to the caller.
        return JSONObject(result.body)
    }
}
