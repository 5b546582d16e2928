/*
 * Declares one handler that receives the menu and the clicked item and returns a boolean.
 */
package widget;

import android.view.MenuItem;

import menu.MenuModel;

/** Handles a click on a toolbar menu item. */
public interface MenuItemHandler {
    boolean onToolbarMenuItem(MenuModel menu, MenuItem item);
}
