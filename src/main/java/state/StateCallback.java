/*
 * Declares one callback whose boolean is true when the state turns on and false when it turns off.
 */
package state;

/** Told when a state turns on or off. */
public abstract class StateCallback {
    public abstract void onStateChanged(boolean active);
}
