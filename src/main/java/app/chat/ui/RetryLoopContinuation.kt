package app.chat.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import service.ChatFragment

internal suspend fun ExternalAuthHandler.startFlowTask() {
    startFlow()
}

internal suspend fun ChatFragment.retryLoop() {
    while (true) {
        // Reloads services once an hour until the coroutine is cancelled.
        delay(60 * 60 * 1000L)
        reloadServices()
    }
}

/** The fragment's hourly reload as a coroutine block that Java launches. */
class RetryLoopContinuation(private val owner: ChatFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = owner.retryLoop()
}
