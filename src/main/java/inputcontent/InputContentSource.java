/*
 * Describes content handed over by an input method: its content URI, its description and an
 * optional link. requestPermission asks for read access to the content URI.
 */
package inputcontent;

import android.content.ClipDescription;
import android.net.Uri;

/** Content an input method offers: its URI, description and optional link. */
public interface InputContentSource {
    void requestPermission();

    /** The platform InputContentInfo, or null below API 25. */
    Object getContentInfo();

    ClipDescription getDescription();

    Uri getContentUri();

    Uri getLinkUri();
}
