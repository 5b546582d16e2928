/*
 * A one-method supplier; what getValue returns is up to each implementation.
 */
package app.ui.callbacks;

/** Supplies the next value. */
public interface ValueSource {
    Object getValue();
}
