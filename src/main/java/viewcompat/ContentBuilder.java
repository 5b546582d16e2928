/*
 * Declares a builder: set the link URI, extras and flags in any order, then build returns a
 * ContentPayload.
 */
package viewcompat;

import android.net.Uri;
import android.os.Bundle;

/** Builds the content handed to a view. */
public interface ContentBuilder {
    void setLinkUri(Uri uri);

    void setExtras(Bundle extras);

    void setFlagsValue(int flags);

    ContentPayload build();
}
