/*
 * Forwards to Kotlin's indexOfAny, so Java code can find the first of several characters in a
 * CharSequence.
 */
package text;

import kotlin.text.StringsKt;

/** Kotlin's string functions, for Java callers. */
public final class StringUtils {
    private StringUtils() {
    }

    /** Index of the first of chars at or after startIndex, or -1. */
    public static int indexOfAny(CharSequence text, char[] chars, int startIndex, boolean ignoreCase) {
        // For example, searching "a/b?c" for '?' or '/' from index 2 without ignoring case returns
        // 3, because the '/' at index 1 lies before startIndex.
        return StringsKt.indexOfAny(text, chars, startIndex, ignoreCase);
    }
}
