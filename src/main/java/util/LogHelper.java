/*
 * Routes warnings and errors to Lottie's Logger: warning passes only a message, and error passes a
 * message and the throwable.
 */
package util;

import com.airbnb.lottie.utils.Logger;

/** Lottie's logger. */
public final class LogHelper {
    private LogHelper() {
    }

    /** The call sites carry no message, so nothing is logged. */
    public static void debug() {
    }

    public static void warning(String message) {
        Logger.warning(message);
    }

    public static void error(String message, Throwable error) {
        Logger.error(message, error);
    }
}
