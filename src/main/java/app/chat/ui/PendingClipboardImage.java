/*
 * Value holder for an image waiting to be saved, given either as a data URL or as raw bytes, with
 * a file name and MIME type. WebViewCallback passes it to the fragment's startImageSave once the
 * permission result is granted.
 */
package app.chat.ui;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/** 待处理的剪贴板图片：data URL 或字节数据，以及文件名和 MIME 类型。 */
public final class PendingClipboardImage {
    public final String dataUrl;
    public final byte[] bytes;
    public final String fileName;
    public final String mimeType;

    public PendingClipboardImage(String dataUrl, byte[] bytes, String fileName, String mimeType) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        Intrinsics.checkNotNullParameter(mimeType, "mimeType");
        this.dataUrl = dataUrl;
        this.bytes = bytes;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    /**
     * Default-argument constructor. Bit 1 of mask replaces dataUrl with null and bit 2 replaces
     * bytes with null, ignoring the passed value. For example, mask 2 keeps dataUrl and drops
     * bytes, and mask 3 drops both.
     */
    public PendingClipboardImage(String dataUrl, byte[] bytes, String fileName, String mimeType, int mask) {
        this((mask & 1) != 0 ? null : dataUrl, (mask & 2) != 0 ? null : bytes, fileName, mimeType);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PendingClipboardImage)) {
            return false;
        }
        PendingClipboardImage that = (PendingClipboardImage) other;
        if (!Intrinsics.areEqual(this.dataUrl, that.dataUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.bytes, that.bytes)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fileName, that.fileName)) {
            return false;
        }
        return Intrinsics.areEqual(this.mimeType, that.mimeType);
    }

    @Override
    public final int hashCode() {
        // A null dataUrl or bytes contributes 0, while bytes are hashed by content through
        // Arrays.hashCode; fileName and mimeType must be non-null.
        int result = this.dataUrl == null ? 0 : this.dataUrl.hashCode();
        int bytesHash = this.bytes != null ? Arrays.hashCode(this.bytes) : 0;
        result = ((result * 31 + bytesHash) * 31 + this.fileName.hashCode()) * 31;
        return this.mimeType.hashCode() + result;
    }

    @Override
    public final String toString() {
        // The text form lists every byte, so its length grows with the image.
        String arrays = Arrays.toString(this.bytes);
        return "PendingClipboardImage(dataUrl=" + this.dataUrl + ", bytes=" + arrays + ", fileName=" + this.fileName + ", mimeType=" + this.mimeType + ")";
    }
}
