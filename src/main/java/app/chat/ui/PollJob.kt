/*
 * Chooses one of seven bodies by mode, each acting on the owner fragment. They cover loading a
 * chat endpoint or finishing, reloading the PROD config and retrying an empty chat view, and
 * delayed switches to the chat or error state. The others clear a pending save after a delay and
 * refresh the config hourly without end. Any mode outside 0 to 5 runs the hourly loop.
 */
package app.chat.ui

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PollJob(private val owner: BaiChatFragment, completion: Any?, private val mode: Int) : suspend (CoroutineScope) -> Unit {
    /** Runs the body this mode names; FlowContinuation launches mode 5 from Java. */
    override suspend fun invoke(scope: CoroutineScope) = when (mode) {
        0 -> loadFirstService()
        1 -> checkChatReady()
        2 -> loadEndpointOrFinish()
        3 -> waitForChat()
        4 -> waitForFallback()
        5 -> clearPendingLoad()
        else -> retryForever()
    }

    private suspend fun loadFirstService() {
                val item = owner.findChatEndpoint()
                if (item != null) owner.loadChatUrl(item.url) else owner.finishLoading()
    }

    private suspend fun checkChatReady() {
                val result = owner.repository.load(Environment2.PROD)
                if (owner.environment == Environment2.PROD) {
                    owner.config = result.config
                    val source = result.source

                    val checkUrl = owner.binding!!.chatView.url
                    val bindingProgressVisible = owner.binding!!.progress.visibility

                    // A null or blank URL means nothing is loaded. The retry only runs when
                    // neither the loading flag nor the progress bar is visible, so a load already
                    // in progress is not restarted.
                    val checkVal = checkUrl == null || checkUrl.isBlank()
                    if (checkVal) {
                        if (!owner.loadingVisible) {
                            if (owner.binding!!.progress.visibility != View.VISIBLE) {
                                owner.retryLoad()
                            }
                        }
                    }
                }
    }

    private suspend fun loadEndpointOrFinish() {
                val item = owner.findChatEndpoint()
                if (item != null) {
                    item.type
                    owner.loadChatUrl(item.url)
                } else {
                    owner.finishLoading()
                }
    }

    private suspend fun waitForChat() {
        // The player's duration sets the wait; zero or a negative value falls back to 1800 ms.
        var delayTime = owner.binding!!.player.duration
        if (delayTime <= 0) {
            delayTime = 1800L
        }
        delay(delayTime)
        // chatLoaded is set whichever state follows, and networkError chooses the error view over
        // the chat view.
        owner.chatLoaded = true
        if (owner.networkError) {
            owner.showErrorState()
        } else {
            owner.showChatView()
        }
    }

    private suspend fun waitForFallback() {
        delay(15000L)
        // After 15 s, the error is shown only if loading is still visible and no error is already
        // shown, so it is never shown twice.
        if (owner.loadingVisible && !owner.errorShown) owner.showErrorState()
    }

    private suspend fun clearPendingLoad() {
        // 120000 ms is two minutes.
        delay(120000L)
        owner.saveJob = null
        owner.hideDownloadProgress()
    }

    // Refreshes the config once an hour, forever
    private suspend fun retryForever() {
        // The first refresh comes an hour after launch, not at once. The loop ends only when the
        // coroutine is cancelled during a delay.
        delay(3600000L)
        while (true) {
            owner.refreshConfig()
            delay(3600000L)
        }
    }
}
