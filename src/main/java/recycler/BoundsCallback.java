/*
 * Supplies what a bounds check reads from a layout: children by index, getCurrentStateCount, the
 * remaining scroll, and each child's top and bottom insets.
 */
package recycler;

import android.view.View;

/** The edges a bounds check of a RecyclerView layout compares: the parent's and each child's. */
public interface BoundsCallback {
    View getChildAt(int index);

    int getCurrentStateCount();

    int getRemainingScroll();

    int getBottomInset(View child);

    int getTopInset(View child);
}
