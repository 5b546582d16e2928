/*
 * Adds a mode, a progress callback and a progress reader to a LottieDrawable.
 */
package app.drawable

import com.airbnb.lottie.LottieDrawable

/** A Lottie drawable: each animation frame either redraws it ([mode] ENABLED) or hands its progress to [target]. */
class AnimatedDrawable : LottieDrawable() {
    var mode: AnimationMode? = null

    var target: ((Float) -> Unit)? = null

    /**
     * One reader per drawable, returning the progress at call time.
     */
    val provider = Progress()

    /** Reads the drawable's current progress. */
    inner class Progress {
        fun current(): Float = progress
    }
}
