/*
 * Maps each format to the extension string Lottie uses for it.
 */
package app.net;

import com.airbnb.lottie.network.FileExtension;

/** The file formats of Lottie's network cache and their file extensions. */
public enum CacheFormat {
    JSON(FileExtension.JSON),
    ZIP(FileExtension.ZIP),
    GZIP(FileExtension.GZIP);

    public final String extension;

    CacheFormat(FileExtension fileExtension) {
        // Keeps Lottie's extension string in this enum's own field.
        this.extension = fileExtension.extension;
    }
}
