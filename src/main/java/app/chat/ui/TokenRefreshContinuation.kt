/*
 * Settles the pending flow whose flowId equals accountId: an expired flow is reset with
 * OAUTH_EXPIRED, forceRefresh relaunches it, and otherwise it is reset with an error.
 */
package app.chat.ui

internal suspend fun ExternalAuthHandler.refreshToken(accountId: String, forceRefresh: Boolean, reason: String) {
        val current = refreshState() ?: return
        if (current.flowId != accountId) return
        if (current.expiresAt <= System.currentTimeMillis()) {
            startFlow()
            postErrorFor(current, "OAUTH_EXPIRED")
            return
        }
        if (forceRefresh) {
            pendingTicket = accountId
            launchPending()
            return
        }
        startFlow()
        // Both spellings of cancelled map to the same code.
        postErrorFor(current, if (reason == "cancelled" || reason == "canceled") "GOOGLE_AUTH_CANCELLED" else "GOOGLE_AUTH_FAILED")
    }
