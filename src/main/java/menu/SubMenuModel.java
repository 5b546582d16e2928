/*
 * Extends MenuModel with two public links that its creator sets: the item that opens the submenu
 * and the parent menu. Both are null until assigned.
 */
package menu;

import android.content.Context;

/** A submenu: the item that opens it and the menu it belongs to. */
public class SubMenuModel extends MenuModel {
    public Object menuItem;
    public MenuModel parentMenu;

    public SubMenuModel(Context context) {
        super(context);
    }
}
