/*
 * Passes a payload's ContentInfoCompat to ViewCompat.performReceiveContent on a target that must
 * be a View.
 */
package viewcompat;

import android.view.View;

import androidx.core.view.ViewCompat;

import widget.ContentTargetView;

/** Hands content to a view. */
public final class ViewSupport {
    private ViewSupport() {
    }

    /** Returns the part of the content the view did not take, or null when it took all. */
    public static Object performReceiveContent(ContentTargetView target, ContentPayload payload) {
        // The cast throws ClassCastException if target is not a View subclass.
        return ViewCompat.performReceiveContent((View) target, payload.info);
    }
}
