/*
 * Exposes Lottie's shared identity matrix and its path trim helper.
 */
package util;

import android.graphics.Matrix;
import android.graphics.Path;

import com.airbnb.lottie.utils.Utils;

/** Lottie's path helpers. */
public final class PathUtils {
    /** The identity matrix Lottie shares; it must not be changed. */
    public static final Matrix sharedMatrix = Utils.IDENTITY_MATRIX;

    private PathUtils() {
    }

    /** Trims path to the part from start to end (fractions of its length), moved by offset. */
    public static void applyTrim(Path path, float start, float end, float offset) {
        // The path is changed in place, and nothing is returned, so callers that need the
        // untrimmed shape must copy the path first.
        Utils.applyTrimPathIfNeeded(path, start, end, offset);
    }
}
