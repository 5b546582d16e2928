package app.chat.ui

import kotlinx.coroutines.delay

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
