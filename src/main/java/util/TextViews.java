/*
 * Sets a TextView's letter spacing by whether its text is muted: 0 when muted, 0.02 em otherwise.
 */
package util;

import android.widget.TextView;

/** Per-language text treatment. */
public final class TextViews {

    private TextViews() {
    }

    /**
     * Muted text (texts in a language other than English) drops the slight letter spacing that Latin
     * text gets; it does not touch the colour, which callers set themselves.
     */
    public static void setMuted(TextView textView, boolean muted) {
        textView.setLetterSpacing(muted ? 0.0f : 0.02f);
    }
}
