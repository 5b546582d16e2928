/*
 * Reads the SDK extension level for API 30 (R), so that callers can decide whether the system
 * photo picker is present below API 33.
 */
package media;

import android.os.Build;
import android.os.ext.SdkExtensions;

/** Whether the system photo picker is there: its SDK extension level on API 30 to 32. */
public final class PhotoPickerAvailability {
    private PhotoPickerAvailability() {
    }

    /** The R (API 30) extension version; the picker needs 2 or higher below API 33. */
    public static int extensionVersion() {
        // SdkExtensions exists only from API 30, so callers must check the API level before
        // calling this.
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R);
    }
}
