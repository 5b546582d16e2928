/*
 * One-method callback whose untyped result each caller must cast.
 */
package app.callbacks;

/** Supplies a content description when asked. */
public interface DescriptionProvider {
    Object invoke();
}
