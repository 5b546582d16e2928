package app.chat.ui

import android.app.DownloadManager
import android.content.Context

// The chat fragment and its helpers under the names the chat files call them by.

/** The WebView chat fragment (pollDownloadStatus, syncWebTheme). */
typealias ChatWebFragment = BaiChatFragment

/** Writes a data URL into Downloads (SaveBlobCoroutine variant 1). True when saved. */
internal fun saveBlobToFile(fragment: BaiChatFragment, dataUrl: String, fileName: String, mimeType: String): Boolean =
    SaveBlobCoroutine(fragment, dataUrl, fileName, mimeType, null, 1).invoke(null, null) as Boolean

/** Writes a copied image into the gallery. True when saved. */
internal suspend fun saveClipboardImageFile(fragment: BaiChatFragment, image: PendingClipboardImage, context: Context): Boolean =
    fragment.writeDataUrlToStream(image, context)

/** PendingClipboardImage under the argument names JsBridge uses (imageUrl is the data URL, htmlSnippet the bytes). */
internal fun PendingClipboardImage(fileName: String, mimeType: String, imageUrl: String?, htmlSnippet: ByteArray?): PendingClipboardImage =
    PendingClipboardImage(imageUrl, htmlSnippet, fileName, mimeType, 0)

/** The DownloadManager status of the download, or null when it cannot be read (DownloadStatusQuery's body). */
internal fun DownloadStatusQuery(manager: DownloadManager, downloadId: Long): Int? =
    DownloadStatusQuery(manager, downloadId, null).invoke(null, null) as Int?
