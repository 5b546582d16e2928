/*
 * Unwraps a LottieResult once, at construction, keeping its value untyped and discarding the
 * error.
 */
package animation;

import com.airbnb.lottie.LottieResult;

/** A parsed Lottie composition, or null in value when parsing failed. */
public final class CompositionResult {
    public final Object value;

    public CompositionResult(LottieResult<?> result) {
        this.value = result.getValue();
    }
}
