/*
 * Holds an action menu's MenuModel and MenuCallback in public fields, both null until set.
 */
package widget;

import menu.MenuCallback;
import menu.MenuModel;

/** An action menu's root menu and the callback its submenus are passed to. */
public class ActionMenuHelper {
    public MenuModel menu;
    public MenuCallback callback;
}
