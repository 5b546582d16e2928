/*
 * Holds one service row's views in mutable public fields that start as null. The adapter fills
 * them after finding the views; nothing here looks them up or checks them. A row shows either its
 * content, in serviceRowContainer, or the placeholder bars, in serviceSkeletonContainer. Reading
 * any field before the adapter sets it yields null.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of item_service_site, one service row: the row content (URL, status dot and text, copy button) and
 * the three skeleton bars shown while the site is being checked. The adapter fills the fields after
 * looking the views up.
 */
public final class ServiceItemBinding {
    public LinearLayout root;
    public FrameLayout btnServiceCopy;
    public ImageView ivCopy;
    public LinearLayout serviceRowContainer;
    public LinearLayout serviceSkeletonContainer;
    public LinearLayout serviceStatusContainer;
    public TextView tvServiceStatus;
    public TextView tvServiceUrl;
    public View viewServiceSkeletonCopy;
    public View viewServiceSkeletonStatus;
    public View viewServiceSkeletonUrl;
    public ImageView viewServiceStatusDot;

    /** The adapter passes 0; the value is not used. */
    public ServiceItemBinding(int unused) {
    }
}
