/*
 * Adapts a single page-back handler to AccessibilityViewCommand: perform ignores the command
 * arguments and returns whatever onPreviousPage reports.
 */
package accessibility;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/** The accessibility "page up" action of a pager. */
public interface ViewCommand extends AccessibilityViewCommand {
    boolean onPreviousPage(View view);

    @Override
    default boolean perform(View view, CommandArguments arguments) {
        return onPreviousPage(view);
    }
}
