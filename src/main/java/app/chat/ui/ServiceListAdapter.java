/*
 * Shows a list of service sites in a RecyclerView, each row with a URL, a copy button and a health
 * status. While the site is checking, the status shows as a skeleton placeholder; otherwise it
 * shows as a coloured dot with a label or a response time. onCreateViewHolder inflates and binds
 * the row views, onBindViewHolder fills them from the ServiceSiteItem at that position, and the
 * attach, detach and recycle callbacks start or stop the holder's animations. The flags
 * dimInactive and rtl and the stableId value are read on every bind, so changes to them show on
 * the next rebind, and a new stableId lets rows replay their staggered entry animation.
 */
package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.callbacks.DescriptionProvider;
import databinding.ServiceItemBinding;
import util.TextViews;

import com.lorvito.chat.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.NoSuchElementException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ServiceListAdapter extends RecyclerView.Adapter {

    /**
     * When true, a status label (not a millisecond value) is drawn muted.
     */
    public boolean dimInactive;
    /**
     * Chooses right-to-left layout and text direction for each row; the millisecond value ignores
     * it and stays left-to-right.
     */
    public boolean rtl;
    /**
     * Compared against each holder's boundPosition on bind; a new value lets every rebound row
     * play its entry animation again.
     */
    public long stableId;

    public final Context context;
    public final Function1<String, Unit> repository;
    public final LanguageChangeListener labelProvider;
    public final DescriptionProvider descriptionProvider;

    /**
     * Holds ServiceSiteItem objects, which are cast on bind; getItemCount is its size.
     */
    public final ArrayList items;

    public ServiceListAdapter(Context context, Function1<String, Unit> repository, LanguageChangeListener labelProvider, DescriptionProvider descriptionProvider) {
        this.context = context;
        this.repository = repository;
        this.labelProvider = labelProvider;
        this.descriptionProvider = descriptionProvider;

        this.items = new ArrayList();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(this.context)
                .inflate(
                        R.layout.item_service_site,
                        parent,
                        false);

        // viewId always holds the id being looked up, so if any lookup returns null the exception
        // below names the first missing view.
        int viewId = R.id.btn_service_copy;
        FrameLayout btnServiceCopy = (FrameLayout) ViewBindings.findChildViewById(rootView, viewId);
        if (btnServiceCopy != null) {
            viewId = R.id.iv_copy;
            ImageView ivCopy = (ImageView) ViewBindings.findChildViewById(rootView, viewId);
            if (ivCopy != null) {
                // The inflated root is itself the row's LinearLayout and becomes binding.root.
                LinearLayout container = (LinearLayout) rootView;

                viewId = R.id.service_row_container;
                LinearLayout serviceRowContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, viewId);
                if (serviceRowContainer != null) {
                    viewId = R.id.service_skeleton_container;
                    LinearLayout serviceSkeletonContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, viewId);
                    if (serviceSkeletonContainer != null) {
                        viewId = R.id.service_status_container;
                        LinearLayout serviceStatusContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, viewId);
                        if (serviceStatusContainer != null) {
                            viewId = R.id.tv_service_status;
                            TextView tvServiceStatus = (TextView) ViewBindings.findChildViewById(rootView, viewId);
                            if (tvServiceStatus != null) {
                                viewId = R.id.tv_service_url;
                                TextView tvServiceUrl = (TextView) ViewBindings.findChildViewById(rootView, viewId);
                                if (tvServiceUrl != null) {
                                    viewId = R.id.view_service_skeleton_copy;
                                    View viewServiceSkeletonCopy = ViewBindings.findChildViewById(rootView, viewId);
                                    if (viewServiceSkeletonCopy != null) {
                                        viewId = R.id.view_service_skeleton_status;
                                        View viewServiceSkeletonStatus = ViewBindings.findChildViewById(rootView, viewId);
                                        if (viewServiceSkeletonStatus != null) {
                                            viewId = R.id.view_service_skeleton_url;
                                            View viewServiceSkeletonUrl = ViewBindings.findChildViewById(rootView, viewId);
                                            if (viewServiceSkeletonUrl != null) {
                                                viewId = R.id.view_service_status_dot;
                                                ImageView viewServiceStatusDot = (ImageView) ViewBindings.findChildViewById(rootView, viewId);
                                                if (viewServiceStatusDot != null) {
                                                    ServiceItemBinding binding = new ServiceItemBinding(0);
                                                    binding.root = container;
                                                    binding.btnServiceCopy = btnServiceCopy;
                                                    binding.ivCopy = ivCopy;
                                                    binding.serviceRowContainer = serviceRowContainer;
                                                    binding.serviceSkeletonContainer = serviceSkeletonContainer;
                                                    binding.serviceStatusContainer = serviceStatusContainer;
                                                    binding.tvServiceStatus = tvServiceStatus;
                                                    binding.tvServiceUrl = tvServiceUrl;
                                                    binding.viewServiceSkeletonCopy = viewServiceSkeletonCopy;
                                                    binding.viewServiceSkeletonStatus = viewServiceSkeletonStatus;
                                                    binding.viewServiceSkeletonUrl = viewServiceSkeletonUrl;
                                                    binding.viewServiceStatusDot = viewServiceStatusDot;

                                                    return new ServiceSiteViewHolder(this, binding);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when one of the required child views is absent from the inflated layout.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(viewId)));
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * Attach calls updateAnimations, while detach and recycle both call stopAnimations, so these
     * callbacks only start a holder's animations while it is attached.
     */
    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ((ServiceSiteViewHolder) holder).updateAnimations();
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ((ServiceSiteViewHolder) holder).stopAnimations();
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((ServiceSiteViewHolder) holder).stopAnimations();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServiceSiteViewHolder serviceSiteHolder = (ServiceSiteViewHolder) holder;
        ServiceSiteItem item = (ServiceSiteItem) this.items.get(position);
        // stableId is read once per bind. owner is the adapter that created the holder, which
        // supplies rtl and the description provider.
        long stableId = this.stableId;
        ServiceListAdapter adapter = serviceSiteHolder.owner;

        Long responseTimeMs = item.responseTimeMs;
        ServiceItemBinding bindView = serviceSiteHolder.binding;
        View bindRow = (LinearLayout) bindView.root;
        ImageView statusDot = (ImageView) bindView.viewServiceStatusDot;
        View statusContainer = (LinearLayout) bindView.serviceStatusContainer;
        View copyButton = (FrameLayout) bindView.btnServiceCopy;
        TextView urlText = (TextView) bindView.tvServiceUrl;
        TextView statusValueText = (TextView) bindView.tvServiceStatus;
        Context bindContext = bindRow.getContext();
        HealthStatus status = item.status;

        float alpha;
        // A null status maps to -1 and keeps full alpha. Only a status whose STATUS_CASES entry is
        // 1 dims the URL and the copy icon to 0.4.
        if ((status == null ? -1 : ProbeStateSwitchMap.STATUS_CASES[status.ordinal()]) == 1) {
            alpha = 0.4f;
        } else {
            alpha = 1.0f;
        }

        // Reset any running entry animation before rebinding.
        bindRow.animate().cancel();
        // Without this reset, a row that was mid fade-in when it was last bound would keep a
        // partial alpha or a shifted position whenever the entry animation is skipped below.
        bindRow.setAlpha(1.0f);
        bindRow.setTranslationY(0.0f);

        bindRow.setLayoutDirection(adapter.rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        urlText.setText(item.site.displayUrl);
        urlText.setTextDirection(adapter.rtl ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        urlText.setAlpha(alpha);

        // The button frame stays opaque and only its icon follows the dimmed alpha.
        copyButton.setAlpha(1.0f);
        ((ImageView) bindView.ivCopy).setAlpha(alpha);
        copyButton.setContentDescription((CharSequence) adapter.descriptionProvider.invoke());
        copyButton.setOnClickListener(new ClickHandler(adapter, item, 4));

        statusDot.clearAnimation();

        // running is true only for CHECKING. The visibilities below, and whether the status branch
        // runs at all, follow from it.
        serviceSiteHolder.running = status == HealthStatus.CHECKING;

        // While checking, the skeleton replaces the row content.
        ((LinearLayout) bindView.serviceSkeletonContainer).setVisibility(serviceSiteHolder.running ? View.VISIBLE : View.GONE);
        ((LinearLayout) bindView.serviceRowContainer).setVisibility(serviceSiteHolder.running ? View.GONE : View.VISIBLE);
        // This value only holds for now in the non-running case: the branch below sets the
        // container to INVISIBLE or VISIBLE depending on whether a status exists.
        statusContainer.setVisibility(!serviceSiteHolder.running ? View.VISIBLE : View.GONE);

        serviceSiteHolder.updateAnimations();

        if (!serviceSiteHolder.running) {
            if (status == null) {
                // INVISIBLE rather than GONE keeps the container's space, so a row with no status
                // yet keeps the same layout as a row that has one.
                statusContainer.setVisibility(View.INVISIBLE);
            } else {
                statusContainer.setVisibility(View.VISIBLE);

                boolean isAvailable = status == HealthStatus.AVAILABLE;
                // labelProvider gets only whether the status is AVAILABLE, so every non-available
                // status shares one label.
                String variant = (String) this.labelProvider.invoke(isAvailable);

                boolean hasMs = status == HealthStatus.AVAILABLE && responseTimeMs != null;
                // Example: AVAILABLE with responseTimeMs 142 shows 142ms. AVAILABLE without a
                // time, or TIMEOUT, shows the label.
                statusValueText.setText(hasMs ? responseTimeMs + "ms" : variant);
                // Millisecond values stay left-to-right even in RTL mode, while labels follow rtl.
                statusValueText.setTextDirection(hasMs || !adapter.rtl ? View.TEXT_DIRECTION_LTR : View.TEXT_DIRECTION_RTL);

                // Only a label can be muted, and only when dimInactive is set; a millisecond value
                // is never muted.
                TextViews.setMuted(statusValueText, !hasMs ? adapter.dimInactive : false);

                // Look up the style; a status without one is an error.
                LinkedHashMap styles = ServiceRowStyles.STATUS_STYLES;
                Object styleValue = styles.get(status);
                // STATUS_STYLES holds only AVAILABLE and TIMEOUT, so any other non-null status
                // that is not CHECKING throws here. The containsKey check tells a key mapped to
                // null apart from an absent key.
                if (styleValue == null && !styles.containsKey(status)) {
                    throw new NoSuchElementException("Key " + status + " is missing in the map.");
                }
                ServiceStatusStyle style = (ServiceStatusStyle) styleValue;

                statusValueText.setTextColor(bindContext.getColor(style.textColor));
                statusDot.setImageResource(style.icon);
            }

            // Play the entry animation once per stableId value for this holder.
            if (serviceSiteHolder.boundPosition != stableId) {
                serviceSiteHolder.boundPosition = stableId;

                // Converts 7dp to pixels for the slide distance, for example 14px at density 2.0.
                float verticalShift = bindRow.getResources().getDisplayMetrics().density * 7.0f;

                bindRow.setAlpha(0.0f);
                bindRow.setTranslationY(verticalShift);
                // Each row starts 80ms after the one above it, so position 3 waits 240ms, then
                // fades and slides in over 320ms. boundPosition is not updated while checking, so
                // a row first shown as a skeleton plays this when it is rebound with a result.
                bindRow.animate()
                        .alpha(1.0f)
                        .translationY(0.0f)
                        .setStartDelay(position * 80L)
                        .setDuration(320L)
                        .setInterpolator(ServiceRowStyles.ENTRY_INTERPOLATOR)
                        .start();
            }
        }
    }

}
