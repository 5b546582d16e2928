/*
 * Implements InputContentSource by wrapping one InputContentInfoCompat built from the three given
 * values. Every method forwards to that object, so behaviour on each API level is whatever
 * androidx provides.
 */
package inputcontent;

import android.content.ClipDescription;
import android.net.Uri;

import androidx.core.view.inputmethod.InputContentInfoCompat;

/** Input method content, through androidx core. */
public final class PlatformInputContent implements InputContentSource {
    private final InputContentInfoCompat info;

    public PlatformInputContent(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.info = new InputContentInfoCompat(contentUri, description, linkUri);
    }

    @Override
    public void requestPermission() {
        info.requestPermission();
    }

    @Override
    public Object getContentInfo() {
        // unwrap returns the platform InputContentInfo on API 25 and later, and null below, which
        // matches the interface's contract.
        return info.unwrap();
    }

    @Override
    public ClipDescription getDescription() {
        return info.getDescription();
    }

    @Override
    public Uri getContentUri() {
        return info.getContentUri();
    }

    @Override
    public Uri getLinkUri() {
        return info.getLinkUri();
    }
}
