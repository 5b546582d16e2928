/*
 * Lets coroutine bodies written in Java rethrow a failure they were resumed with, using Kotlin's
 * throwOnFailure on the raw resume value.
 */
package util;

import kotlin.ResultKt;

/** Result checks used by the coroutine bodies written in Java. */
public final class ResultUtils {
    private ResultUtils() {
    }

    /** Throws the failure held in a coroutine's resume value; any other value passes. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
