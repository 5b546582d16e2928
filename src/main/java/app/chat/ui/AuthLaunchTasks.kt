/*
 * Four suspend function objects that the Java sign-in code hands to launch; each keeps the
 * ExternalAuthHandler and the arguments given at construction and, when run, awaits a single
 * handler member with them. The scope it is launched in decides its thread and cancellation;
 * neither the CoroutineScope argument nor completion is used. The caller picks the task: a pending
 * flow, an issued ticket, an environment switch, or an oauth return handled by MainActivity.
 */
package app.chat.ui

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

// The coroutine bodies that the Java side of sign-in launches (BuildersKt.launch); `completion` is always null there.

/** Launched by ExternalAuthHandler.launchPending; the body is completePendingFlow. */
class SuspendTask(private val handler: ExternalAuthHandler, private val flowId: String, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = handler.completePendingFlow(flowId)
}

/** Launched by ExternalAuthHandler.deliverTicket with kind 1 once an issued ticket was posted or expired; the body is startFlowTask, which clears the stored flow. */
class AuthHandlerTask(private val handler: ExternalAuthHandler, completion: Continuation<*>?, private val kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = handler.startFlowTask()
}

/** Launched by the environment switch; the body is dropFlowOfOtherEnvironment. */
class ImageSaveCoroutine(private val handler: ExternalAuthHandler, private val environment: Environment2, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = handler.dropFlowOfOtherEnvironment(environment)
}

/** Launched by MainActivity for a chat.example://oauth/google return; the body is refreshToken. A null reason counts as "". */
class TokenRefreshContinuation(
    private val handler: ExternalAuthHandler,
    private val flowId: String,
    private val success: Boolean,
    private val reason: String?,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = handler.refreshToken(flowId, success, reason ?: "")
}
