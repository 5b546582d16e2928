/*
 * Wraps a ContentInfoCompat. The first constructor converts a platform ContentInfo taken from a
 * NetworkCache's value.
 */
package viewcompat;

import android.view.ContentInfo;

import androidx.core.view.ContentInfoCompat;

import app.net.NetworkCache;

/** Content handed to a view: clip, source, flags, link URI and extras. */
public final class ContentPayload {
    public final ContentInfoCompat info;

    /** From the platform ContentInfo the cache holds (kind 19). */
    public ContentPayload(NetworkCache contentInfo) {
        // The cast throws ClassCastException when the cache's value is not a ContentInfo.
        this(ContentInfoCompat.toContentInfoCompat((ContentInfo) contentInfo.value));
    }

    public ContentPayload(ContentInfoCompat info) {
        this.info = info;
    }
}
