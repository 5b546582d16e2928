/*
 * Records the layout manager's height at the end of every layout pass. It also exposes getChildAt
 * and the top and bottom padding through public methods, for callers outside the manager.
 */
package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView layout manager that keeps the height of its last layout. */
public abstract class LayoutManagerBase extends RecyclerView.LayoutManager {
    public int height;

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Read after super returns, so the stored value is the height of the pass just finished;
        // before the first layout it stays 0.
        this.height = getHeight();
    }

    public View getChildAtIndex(int index) {
        return getChildAt(index);
    }

    public int getPaddingTopValue() {
        return getPaddingTop();
    }

    public int getPaddingBottomValue() {
        return getPaddingBottom();
    }
}
