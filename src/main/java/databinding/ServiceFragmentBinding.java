/*
 * Holds the service availability screen's views as public final fields, stored as given with no
 * lookup or check. The header's two buttons each pair a tappable FrameLayout (btnService*) with
 * its icon (ivService*). The API and Web mode tabs are the TextViews tvServiceModeApi and
 * tvServiceModeWeb, inside the tabServiceMode row.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of fragment_service_availability: the header (title, refresh and settings buttons), the API / Web
 * mode tabs, the list and the footer lines. root and serviceRoot are the same FrameLayout.
 */
public final class ServiceFragmentBinding {
    /**
     * Because root and serviceRoot are one object, padding or listeners set through either field
     * are seen through the other; the caller must pass the same frame twice to keep that so.
     */
    public final FrameLayout root;
    public final FrameLayout btnServiceAppearance;
    public final FrameLayout btnServiceRefresh;
    public final ImageView ivServiceAppearance;
    public final ImageView ivServiceRefresh;
    public final FrameLayout serviceRoot;
    /**
     * The service list; despite the name, it is a RecyclerView rather than a plain container.
     */
    public final RecyclerView serviceListContainer;
    public final LinearLayout tabServiceMode;
    public final TextView tvAppVersion;
    public final TextView tvServiceEnvironment;
    public final TextView tvServiceListTitle;
    public final TextView tvServiceModeApi;
    public final TextView tvServiceModeWeb;
    /**
     * tvServiceTitle is the only AppCompatTextView here; every other label is a plain TextView.
     */
    public final AppCompatTextView tvServiceTitle;
    public final TextView tvServiceUpdatedAt;

    public ServiceFragmentBinding(FrameLayout root, FrameLayout btnServiceAppearance, FrameLayout btnServiceRefresh,
            ImageView ivServiceAppearance, ImageView ivServiceRefresh, FrameLayout serviceRoot,
            RecyclerView serviceListContainer, LinearLayout tabServiceMode, TextView tvAppVersion,
            TextView tvServiceEnvironment, TextView tvServiceListTitle, TextView tvServiceModeApi,
            TextView tvServiceModeWeb, AppCompatTextView tvServiceTitle, TextView tvServiceUpdatedAt) {
        this.root = root;
        this.btnServiceAppearance = btnServiceAppearance;
        this.btnServiceRefresh = btnServiceRefresh;
        this.ivServiceAppearance = ivServiceAppearance;
        this.ivServiceRefresh = ivServiceRefresh;
        this.serviceRoot = serviceRoot;
        this.serviceListContainer = serviceListContainer;
        this.tabServiceMode = tabServiceMode;
        this.tvAppVersion = tvAppVersion;
        this.tvServiceEnvironment = tvServiceEnvironment;
        this.tvServiceListTitle = tvServiceListTitle;
        this.tvServiceModeApi = tvServiceModeApi;
        this.tvServiceModeWeb = tvServiceModeWeb;
        this.tvServiceTitle = tvServiceTitle;
        this.tvServiceUpdatedAt = tvServiceUpdatedAt;
    }
}
