/*
 * Lets Java code run the Kotlin argument null check; the class cannot be instantiated.
 */
package checks;

import kotlin.jvm.internal.Intrinsics;

/** Argument checks of the Kotlin runtime, for Java callers. */
public final class ParamChecks {
    private ParamChecks() {
    }

    /** Throws NullPointerException naming the parameter when value is null. */
    public static void checkNotNull(Object value, String name) {
        // A non-null value passes with no effect.
        Intrinsics.checkNotNullParameter(value, name);
    }
}
