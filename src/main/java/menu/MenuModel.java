/*
 * Subclasses appcompat's MenuBuilder without changes, so menu code can pass its own type; it needs
 * only a Context.
 */
package menu;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

/** An appcompat menu. */
public class MenuModel extends MenuBuilder {
    public MenuModel(Context context) {
        super(context);
    }
}
