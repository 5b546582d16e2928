/*
 * Starts an external Google sign-in: it clears any earlier pending flow, gets a ticket from
 * authStore, validates it, builds a PendingExternalAuth with a capped expiry and opens the
 * authorization URL in a custom tab. A tab that will not open, or any exception thrown along the
 * way, leads to a posted error.
 */
package app.chat.ui

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ExternalAuthHandler.authFlow(endpoint: MobileAuthEndpoint, clientCredential: String, credentialId: String, eventName: String, capabilityId: String) {
        val baseUrl = endpoint.origin
        val previous = refreshState()
        if (previous != null) {
            startFlow()
            pendingTicket = null
            pendingState = null
        }
        // Set while the flow is being reset after the browser failed to open.
        var resetPending = false
        try {
            val ticket = authStore.startAuthFlow(baseUrl, "google", clientCredential)
            validateRequest(ticket, endpoint)
            // Caps the lifetime at 300 s, so a 900 s ticket gives expiresAt = now + 300000 ms.
            val ttlSeconds = ticket.expiresInSeconds.coerceAtMost(5 * 60L)
            val expiresAt = System.currentTimeMillis() + ttlSeconds * 1000L
            val state = PendingExternalAuth(
                flowId = ticket.flowId,
                handoffSecret = ticket.handoffSecret,
                provider = "google",
                environment = endpoint.environment,
                baseUrl = baseUrl,
                id = credentialId,
                eventName = eventName,
                capabilityId = capabilityId,
                expiresAt = expiresAt
            )
            withContext(Dispatchers.IO) { ServiceStatusProbe(this@authFlow, state) }
            if (openInCustomTab(ticket.authorizationUrl)) return
            resetPending = true
            startFlow()
            resetPending = false
            postErrorFor(state, "BROWSER_UNAVAILABLE")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // startFlow is retried here only when the reset after a failed browser launch threw.
            if (resetPending) {
                startFlow()
            }
            postError(endpoint.environment, credentialId, capabilityId, errorCode(e, "OAUTH_START_FAILED"))
        }
    }
