/*
 * Declares the two notices a menu sends: its closing, answered with a boolean, and a change in its
 * visibility.
 */
package menu;

/** Told when a menu is opened as a submenu or closed. */
public interface MenuCallback {
    boolean onMenuClosed(MenuModel menu);

    void onMenuVisibility(MenuModel menu, boolean visibility);
}
