/*
 * Holds two suspending blocks that are launched as coroutines. ImageSaveJob writes a pending
 * clipboard image through the owner on the IO dispatcher. Back on the launching context, it hides
 * the download progress and shows a success or failure toast. ServiceLoadTask loads the PROD
 * config and installs it only if the owner is still in PROD. It then refreshes the texts and list,
 * and reruns the health checks when the endpoint set has changed.
 */
package app.chat.ui

import com.lorvito.chat.R
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import service.ChatFragment

internal class ImageSaveJob(private val owner: BaiChatFragment, private val argument: PendingClipboardImage) : suspend (CoroutineScope) -> Unit {
    /** startImageSave launches this job. */
    override suspend fun invoke(scope: CoroutineScope) = saveToGallery()

    private suspend fun saveToGallery() {
                val appContext = owner.context?.applicationContext
                // A missing context counts as a failed save, so the progress is still hidden and
                // the failure toast appears.
                val saved = if (appContext!=null) withContext(Dispatchers.IO) { owner.writeDataUrlToStream(argument, appContext) } else false
                owner.hideDownloadProgress()
                owner.showToast(if (saved) R.string.image_saved else R.string.image_save_failed)
    }
}

/** The service tab's config reload: loads the config (REMOTE, CACHE or BUILT_IN) and shows it. Java launches it. */
class ServiceLoadTask(private val owner: ChatFragment, private val selected: Set<ServiceItem>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = loadAndCompare(owner, selected)

    private suspend fun loadAndCompare(owner: ChatFragment, selected: Set<ServiceItem>) {
                val result = owner.repository.load(Environment2.PROD)
                // The environment is read after load returns, because it may have changed while
                // load was suspended.
                if (owner.environment == Environment2.PROD) {
                    owner.healthServices = result.config
                    owner.updateTexts()
                    owner.updateServiceList(owner.selectedServiceMode)
                    val latestPrimary = ChatFragment.collectServiceEndpoints(result.config)
                    // Set equality ignores order, so a config that only reorders the same
                    // endpoints triggers no recheck.
                    if (latestPrimary != selected) owner.checkHealth(false)
                }
    }
}
