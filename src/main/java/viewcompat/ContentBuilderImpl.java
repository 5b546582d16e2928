/*
 * Collects the link URI, extras and flags in fields, and builds androidx's ContentInfoCompat only
 * when build is called. clip and source are public and must be set before build, because the
 * androidx builder takes them in its constructor.
 */
package viewcompat;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.view.ContentInfoCompat;

/** The content builder used below API 31. */
public final class ContentBuilderImpl implements ContentBuilder {
    public ClipData clip;
    public int source;
    private Uri linkUri;
    private Bundle extras;
    private int flags;

    @Override
    public void setLinkUri(Uri uri) {
        this.linkUri = uri;
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public void setFlagsValue(int flags) {
        this.flags = flags;
    }

    @Override
    public ContentPayload build() {
        // Each call builds a new payload from the current field values, so build can run again
        // after a setter changes one of them.
        return new ContentPayload(new ContentInfoCompat.Builder(clip, source)
                .setLinkUri(linkUri).setExtras(extras).setFlags(flags).build());
    }
}
