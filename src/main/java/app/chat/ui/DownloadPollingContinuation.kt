/*
 * Polls a DownloadManager entry every 250 ms on the IO dispatcher until it succeeds, fails or 120
 * s pass. It then tells the fragment the download is finished and shows the success or failure
 * message; a timeout shows no message.
 */
package app.chat.ui

import android.app.DownloadManager
import android.os.SystemClock
import com.lorvito.chat.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.pollDownloadStatus(
        fragment: ChatWebFragment,
        successMessage: Int,
        manager: DownloadManager,
        downloadId: Long
    ) {
        val startedAt = SystemClock.elapsedRealtime()
        val timeoutMs = 120_000L
        val pollIntervalMs = 250L

        // A null Job also keeps the loop running; only an inactive Job stops it.
        while (coroutineContext[Job]?.isActive != false) {
            val status = withContext(Dispatchers.IO) {
                DownloadStatusQuery(manager, downloadId)
            }

            // elapsedRealtime is not moved by wall-clock changes, and the timeout is checked only
            // after each status query.
            if (status == DownloadManager.STATUS_SUCCESSFUL ||
                status == DownloadManager.STATUS_FAILED ||
                SystemClock.elapsedRealtime() - startedAt >= timeoutMs
            ) {
                fragment.onDownloadFinished()
                when (status) {
                    DownloadManager.STATUS_SUCCESSFUL -> fragment.showMessage(successMessage)
                    DownloadManager.STATUS_FAILED -> fragment.showMessage(R.string.download_failed)
                }
                return
            }

            delay(pollIntervalMs)
        }
    }
