/*
 * Declares one hook that receives a MenuModel before the menu is shown.
 */
package menu;

/** Told before a menu is shown. */
public interface MenuBuilderCallback {
    void onMenuPrepared(MenuModel menu);
}
