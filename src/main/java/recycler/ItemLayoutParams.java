/*
 * Adds a decorInsets rectangle to RecyclerView's layout params.
 */
package recycler;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

/** RecyclerView item layout params with the insets the item decorations add around the item. */
public class ItemLayoutParams extends RecyclerView.LayoutParams {
    /**
     * The Rect starts with all edges at zero. It is final, so insets are changed by setting its
     * fields, never by replacing the object.
     */
    public final Rect decorInsets = new Rect();

    public ItemLayoutParams(int width, int height) {
        super(width, height);
    }
}
