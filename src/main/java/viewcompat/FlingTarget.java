/*
 * Declares a scrolling view's fling entry point, its scroll factor, and a call that stops
 * scrolling.
 */
package viewcompat;

/** A scrolling view that takes flings. */
public interface FlingTarget {
    boolean flingScroll(float velocity);

    float getScrollFactor();

    void stopScroll();
}
