/*
 * Holds one of two values for AnimatedDrawable's mode field.
 */
package app.drawable

/** Whether an animated drawable updates off the main thread; AUTOMATIC leaves it to the drawable. */
enum class AnimationMode {
    AUTOMATIC,
    ENABLED
}
