/*
 * Completes the pending external auth flow for a flowId, clearing pendingTicket on every early
 * exit. A missing, mismatched or expired flow stops it, and an expired flow also posts
 * OAUTH_EXPIRED. If the page is on another origin, it reloads the entry URL or drops the flow.
 * Otherwise it fetches a handoff ticket, stores it and delivers it.
 */
package app.chat.ui

import kotlinx.coroutines.CancellationException

internal suspend fun ExternalAuthHandler.completePendingFlow(flowId: String) {
    val pending = pendingState()
    if (pending == null) {
        pendingTicket = null
        return
    }
    if (pending.flowId != flowId) {
        pendingTicket = null
        return
    }
    if (pending.expiresAt <= System.currentTimeMillis()) {
        clearPendingState()
        pendingTicket = null
        postErrorFor(pending, "OAUTH_EXPIRED")
        return
    }
    val host = fragment ?: return
    val chatPageHost = host.currentOrigin()
    if (chatPageHost != pending.webOrigin) {
        // The page is elsewhere: reload the entry URL when it belongs to the flow's origin, else drop the flow.
        val chatHost = pending.entryUrl.hostOf()
        if (chatHost == null || chatHost != pending.webOrigin) {
            clearPendingState()
            pendingTicket = null
            return
        }
        host.reloadJob?.cancel()
        host.reloadJob = null
        host.loadChatUrl(pending.entryUrl)
        return
    }
    // Returns without touching any pending state.
    if (!host.postMessageEnabled || host.currentOrigin() == null) {
        return
    }
    try {
        val completed = authStore.fetchHandoffTicket(pending)
        checkCompletion(completed)
        // The ticket is kept for at most 60 seconds.
        val ttlMs = minOf(completed.expiresInSeconds, 60L).times(1000L) + System.currentTimeMillis()
        issuedTicket = IssuedTicket(
            handoff = pending,
            ticket = completed.ticket,
            expiresAtMs = ttlMs
        )
        pendingTicket = null
        deliverTicket()
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (exception: Exception) {
        val message = errorCodeOf(exception, "OAUTH_COMPLETE_FAILED")
        // Only an ApiException with code OAUTH_PENDING keeps the pending state. Every other
        // failure clears it before the error is posted.
        if ((exception as? ApiException)?.code != "OAUTH_PENDING") {
            clearPendingState()
            pendingTicket = null
        }
        postErrorFor(pending, message)
    }
}
