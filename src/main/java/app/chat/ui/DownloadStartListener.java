/*
 * Bridges WebView download requests to the fragment. Each null argument becomes an empty string
 * and the content length is dropped, then a PendingDownload with saveToDownloads false goes to
 * handleDownload.
 */
package app.chat.ui;

import android.webkit.DownloadListener;

public final class DownloadStartListener implements DownloadListener {
    public final BaiChatFragment host;

    public DownloadStartListener(BaiChatFragment host) {
        this.host = host;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The empty-string defaults matter because PendingDownload's equals and hashCode call
        // methods on every string field.
        String userAgent2 = userAgent == null ? "" : userAgent;
        String contentDisposition2 = contentDisposition == null ? "" : contentDisposition;
        String url2 = url == null ? "" : url;
        String mimeType = mimetype == null ? "" : mimetype;
        PendingDownload download = new PendingDownload(url2, userAgent2, contentDisposition2, mimeType, false);
        host.handleDownload(download);
    }
}
