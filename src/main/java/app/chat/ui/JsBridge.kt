/*
 * Exposes fragment operations to JavaScript running in a WebView. Most bridge methods only launch
 * a coroutine in the fragment's coroutineScope, which then runs a fragment task, so the JavaScript
 * bridge thread returns at once. setDialogShowing is the exception: it writes a flag directly, and
 * getAppVersion returns a constant. Blob saving is done here. The page origin and the size of the
 * data URL are checked, then the MIME type is resolved. The blob is then written on
 * Dispatchers.IO, either as a file or through the clipboard-image path. Finally download progress
 * is hidden and one toast reports the result.
 */
package app.chat.ui

import android.util.Log
import android.webkit.JavascriptInterface
import com.lorvito.chat.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

@Suppress("unused")
class JsBridge(private val fragment: BaiChatFragment) {

    @JavascriptInterface
    fun getAppVersion(): String = "1.3.0"

    @JavascriptInterface
    fun saveBlobDownload(dataUrl: String?, fileName: String?, mimeType: String?) {
        fragment.coroutineScope.launch { saveBlobData(dataUrl, fileName, mimeType, toDownloads = false) }
    }

    @JavascriptInterface
    fun saveBlobDownloadToDownloads(dataUrl: String?, fileName: String?, mimeType: String?) {
        fragment.coroutineScope.launch { saveBlobData(dataUrl, fileName, mimeType, toDownloads = true) }
    }

    @JavascriptInterface
    fun saveClipboardImage(imageUrl: String?, fileName: String?, htmlContent: String?) {
        val chatFragment = fragment
        chatFragment.coroutineScope.launch { chatFragment.saveClipboardImageTask(imageUrl, htmlContent, fileName) }
    }

    /**
     * Progress codes used here: 2 shows download progress, 1 shows clipboard-image progress and 0
     * hides it.
     */
    @JavascriptInterface
    fun showDownloadSaveProgress() {
        val chatFragment = fragment
        chatFragment.coroutineScope.launch { chatFragment.progressTask(2) }
    }

    @JavascriptInterface
    fun showClipboardImageSaveProgress() {
        val chatFragment = fragment
        chatFragment.coroutineScope.launch { chatFragment.progressTask(1) }
    }

    @JavascriptInterface
    fun hideClipboardImageSaveProgress() {
        val chatFragment = fragment
        chatFragment.coroutineScope.launch { chatFragment.progressTask(0) }
    }

    @JavascriptInterface
    fun onBlobDownloadError(message: String?) {
        val chatFragment = fragment
        chatFragment.coroutineScope.launch { chatFragment.blobErrorTask(message) }
    }

    @JavascriptInterface
    fun setDialogShowing(showing: Boolean) {
        // The flag is written straight from the bridge thread, without going through the coroutine
        // scope.
        fragment.dialogOpen = showing
    }

    @JavascriptInterface
    fun setThemeMode(dark: Boolean) {
        val chatFragment = fragment
        chatFragment.coroutineScope.launch { chatFragment.themeModeTask(dark) }
    }

    @JavascriptInterface
    fun setCurrentLanguage(language: String?) {
        val chatFragment = fragment
        chatFragment.coroutineScope.launch { chatFragment.languageTask(language) }
    }

    private suspend fun saveBlobData(
        dataUrl: String?,
        fileName: String?,
        mimeType: String?,
        toDownloads: Boolean
    ) {
        // The origin check comes first. A page outside isAllowedHost gets no toast, only a log
        // warning and hidden progress.
        if (!fragment.isAllowedHost()) {
            Log.w("BaiChatFragment", "ignore blob download from untrusted page")
            fragment.hideDownloadProgress()
            return
        }
        // 139811157 is the longest data URL that is accepted.
        if (dataUrl.isNullOrBlank() || dataUrl.length > 139811157) {
            // download_too_large is shown only for a non-null URL over the limit; a null, empty or
            // blank URL gets download_failed.
            fragment.showToast(if (dataUrl != null && dataUrl.length > 139811157) R.string.download_too_large else R.string.download_failed)
            fragment.hideDownloadProgress()
            return
        }
        val safeFileName = BaiChatFragment.sanitizeFileName(fileName.orEmpty())
        // For data:image/png;base64,AAAA, removing "data:" and cutting at ';' and then ',' gives
        // image/png. For data:text/plain,abc there is no ';', so the cut at ',' gives text/plain.
        val dataMime = dataUrl.replace("data:", "").substringBefore(';').substringBefore(',')
        // The caller's mimeType wins unless it is null or blank.
        val resolvedMime = mimeType.orEmpty().ifBlank { dataMime }
        val isImage = BaiChatFragment.isImageDownload(resolvedMime, safeFileName, "")
        val success = if (toDownloads || !isImage) {
            withContext(Dispatchers.IO) {
                saveBlobToFile(fragment, dataUrl, safeFileName, resolvedMime)
            }
        } else {
            // The clipboard entry's MIME type drops any parameters and falls back to image/png
            // when blank.
            val clipboardImage = PendingClipboardImage(
                imageUrl = dataUrl,
                htmlSnippet = null,
                fileName = safeFileName,
                mimeType = resolvedMime.substringBefore(';').ifBlank { "image/png" }
            )
            // With no context, let yields null and == true counts that as failure. Otherwise the
            // IO call's Boolean result decides.
            fragment.context?.applicationContext?.let {
                withContext(Dispatchers.IO) {
                    saveClipboardImageFile(fragment, clipboardImage, it)
                }
            } == true
        }
        fragment.hideDownloadProgress()
        fragment.showToast(
            when {
                success && toDownloads -> R.string.download_saved
                success && isImage -> R.string.image_saved
                success -> R.string.download_saved
                toDownloads -> R.string.download_failed
                isImage -> R.string.image_save_failed
                else -> R.string.download_failed
            }
        )
    }

    /**
     * The static method starts the private suspend saveBlobData with a continuation the caller
     * supplies. It returns either the call's result or the coroutine-suspended marker, so code
     * that can't call suspend functions can still drive it.
     */
    companion object {
        /** Java entry point of saveBlobData (SettingsContinuation resumes through it). */
        @JvmStatic
        fun saveBlobData(bridge: JsBridge, dataUrl: String?, fileName: String?, mimeType: String?, toDownloads: Boolean, continuation: Continuation<Unit>): Any? =
            suspend { bridge.saveBlobData(dataUrl, fileName, mimeType, toDownloads) }.startCoroutineUninterceptedOrReturn(continuation)
    }
}
