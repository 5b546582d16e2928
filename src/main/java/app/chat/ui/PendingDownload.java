/*
 * Value holder for one download request. DownloadStartListener builds it for WebView downloads
 * with saveToDownloads false, and ImageLongClickListener builds it for long-pressed images with
 * saveToDownloads true. It goes to the fragment's handleDownload, and the fragment's
 * pendingDownload field can hold it until WebViewCallback's permission result starts it or drops
 * it.
 */
package app.chat.ui;

/** 待执行的下载：URL、用户代理、Content-Disposition、MIME 类型，以及是否保存到下载目录。 */
public final class PendingDownload {
    public final String url;
    public final String userAgent;
    public final String contentDisposition;
    public final String mimeType;
    public final boolean saveToDownloads;

    public PendingDownload(String url, String userAgent, String contentDisposition, String mimeType, boolean saveToDownloads) {
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        this.saveToDownloads = saveToDownloads;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PendingDownload)) {
            return false;
        }
        PendingDownload that = (PendingDownload) other;
        // All four strings must be non-null, because equals and hashCode call methods on them.
        // That is why both builders replace a null with an empty string.
        return this.url.equals(that.url)
                && this.userAgent.equals(that.userAgent)
                && this.contentDisposition.equals(that.contentDisposition)
                && this.mimeType.equals(that.mimeType)
                && this.saveToDownloads == that.saveToDownloads;
    }

    @Override
    public final int hashCode() {
        int result = (this.url.hashCode() * 31 + this.userAgent.hashCode()) * 31;
        result = (result + this.contentDisposition.hashCode()) * 31;
        result = (result + this.mimeType.hashCode()) * 31;
        return Boolean.hashCode(this.saveToDownloads) + result;
    }

    @Override
    public final String toString() {
        return "PendingDownload(url=" + this.url + ", userAgent=" + this.userAgent
                + ", contentDisposition=" + this.contentDisposition + ", mimeType=" + this.mimeType
                + ", saveToDownloads=" + this.saveToDownloads + ")";
    }
}
