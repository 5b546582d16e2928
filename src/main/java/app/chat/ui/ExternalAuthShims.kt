/*
 * Adapts ExternalAuthHandler for Kotlin callers and starts external sign-in. Suspend extensions
 * hand their continuation to Java statics, plain ones pass the handler as first argument, and
 * properties read or write its fields. mobileAuthEndpoint turns an environment into the API origin
 * from system properties, and startExternalAuth needs that endpoint before authFlow can run.
 * dropFlowOfOtherEnvironment clears the stored flow and pendingTicket when the flow belongs to
 * another environment.
 */
package app.chat.ui

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import util.UrlUtils

// Callable forms of ExternalAuthHandler's Java statics and fields under the names the Kotlin side uses.

/** Loads the stored flow on the IO dispatcher (PendingFlowLoader kind 1); null when none is usable. */
internal suspend fun ExternalAuthHandler.refreshState(): PendingExternalAuth? =
    suspendCoroutineUninterceptedOrReturn { ExternalAuthHandler.completeFlow(this, it) }

/**
 * Alias of refreshState. With parentheses this is the extension; pendingState without them, as in
 * issuedTicket, is the handler's field.
 */
internal suspend fun ExternalAuthHandler.pendingState(): PendingExternalAuth? = refreshState()

/** Clears the stored flow on the IO dispatcher (PendingFlowLoader kind 0). */
internal suspend fun ExternalAuthHandler.startFlow() {
    // The static returns either Unit or COROUTINE_SUSPENDED; in the second case it must resume the
    // continuation it was handed, as refreshState's static must with its result.
    suspendCoroutineUninterceptedOrReturn<Unit> { ExternalAuthHandler.startFlow(this, it) }
}

/**
 * Runs the same call as startFlow.
 */
internal suspend fun ExternalAuthHandler.clearPendingState() = startFlow()

internal fun ExternalAuthHandler.validateRequest(flow: StartedMobileAuthFlow, endpoint: MobileAuthEndpoint) =
    ExternalAuthHandler.validateRequest(this, flow, endpoint)

internal fun ExternalAuthHandler.checkCompletion(flow: CompletedMobileAuthFlow) = ExternalAuthHandler.validateCompletedFlow(this, flow)

internal fun ExternalAuthHandler.openInCustomTab(url: String): Boolean = ExternalAuthHandler.openInCustomTab(this, url)

internal fun ExternalAuthHandler.errorCode(exception: Exception, fallback: String): String =
    ExternalAuthHandler.errorCode(this, exception, fallback)

internal fun ExternalAuthHandler.errorCodeOf(exception: Exception, fallback: String): String = errorCode(exception, fallback)

/**
 * Backed by the handler's pendingState field, not by pendingTicket, which
 * dropFlowOfOtherEnvironment clears.
 */
internal var ExternalAuthHandler.issuedTicket: IssuedTicket?
    get() = pendingState
    set(value) {
        pendingState = value
    }

internal val ExternalAuthHandler.fragment: BaiChatFragment?
    get() = hostFragment

/**
 * Lets code that catches ApiException catch the MobileAuthException that MobileAuthApi.post throws
 * for a non-2xx answer.
 */
internal typealias ApiException = MobileAuthException

internal val MobileAuthException.code: String
    get() = apiCode

/** The origin of this URL, or null when it is no http(s) URL. */
internal fun String.hostOf(): String? = UrlUtils.originOf(this)

internal fun BaiChatFragment.currentOrigin(): String? = getCurrentUrl()

/**
 * These aliases give the constructors names other than the same-named extension functions below,
 * so those bodies call the constructors and not themselves.
 */
private typealias NewPendingExternalAuth = PendingExternalAuth
private typealias NewIssuedTicket = IssuedTicket

/** PendingExternalAuth under the argument names authFlow uses. */
internal fun ExternalAuthHandler.PendingExternalAuth(
    flowId: String,
    handoffSecret: String,
    provider: String,
    environment: Environment2,
    baseUrl: String,
    id: String,
    eventName: String,
    capabilityId: String,
    expiresAt: Long
): PendingExternalAuth = NewPendingExternalAuth(flowId, handoffSecret, provider, environment, baseUrl, id, eventName, capabilityId, expiresAt)

/** IssuedTicket under the argument names completePendingFlow uses. */
internal fun ExternalAuthHandler.IssuedTicket(handoff: PendingExternalAuth, ticket: String, expiresAtMs: Long): IssuedTicket =
    NewIssuedTicket(handoff, ticket, expiresAtMs)

/** Stores the flow encrypted (ServiceStatusProbe kind 0), on the caller's thread. */
internal fun ServiceStatusProbe(handler: ExternalAuthHandler, state: PendingExternalAuth): Any? =
    ServiceStatusProbe(handler, state, null, 0).invoke(null, null)

/** Body of ImageSaveCoroutine: after an environment switch, drops a stored flow of another environment. */
internal suspend fun ExternalAuthHandler.dropFlowOfOtherEnvironment(environment: Environment2) {
    // No stored flow means nothing to drop.
    val pending = refreshState() ?: return
    if (pending.environment != environment) {
        // The stored flow is cleared first and pendingTicket second; a flow of the same
        // environment keeps both.
        startFlow()
        pendingTicket = null
    }
}

/**
 * The mobile-auth API of an environment: system property "lorvito.mobileAuthOrigin.<value>", else
 * "lorvito.mobileAuthOrigin". Null when neither holds an origin.
 */
fun mobileAuthEndpoint(environment: Environment2): MobileAuthEndpoint? {
    // For PROD the lookup is lorvito.mobileAuthOrigin.prod, then the general key. The fallback
    // applies only when the specific key is unset, so a blank specific value still goes to
    // normalizeOrigin.
    val setting = System.getProperty("lorvito.mobileAuthOrigin.${environment.value}")
        ?: System.getProperty("lorvito.mobileAuthOrigin")
    val origin = UrlUtils.normalizeOrigin(setting) ?: return null
    return MobileAuthEndpoint(environment, origin)
}

/**
 * The page's external_auth_start: runs authFlow against the environment's API. Without one the page
 * gets OAUTH_START_FAILED and nothing goes to the network.
 */
internal suspend fun ExternalAuthHandler.startExternalAuth(
    environment: Environment2,
    clientCredential: String,
    webOrigin: String,
    entryUrl: String,
    requestId: String
) {
    val endpoint = mobileAuthEndpoint(environment)
    if (endpoint == null) {
        postError(environment, webOrigin, requestId, "OAUTH_START_FAILED")
        return
    }
    authFlow(endpoint, clientCredential, webOrigin, entryUrl, requestId)
}
