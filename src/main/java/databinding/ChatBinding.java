/*
 * Holds the chat screen's views and can build itself from fragment_bai_chat. inflate creates the
 * layout without attaching it and hands the result to bind, which looks up thirteen child ids and
 * fails on the first one missing. Every field except webView is fixed once bound; webView can be
 * reassigned so that this object follows the WebView currently inside webViewContainer.
 * getChatView and getProgress read the same fields, so callers using either name see a replacement
 * WebView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvito.chat.R;

/**
 * Views of fragment_bai_chat: the chat WebView in its container, and above it the loading indicator, the
 * error view with its three buttons, the offline banner, the save overlay and the splash.
 */
public final class ChatBinding {
    public final FrameLayout root;
    public final FrameLayout webViewContainer;
    /** Not final: after a renderer loss a new WebView replaces the dead one. */
    public WebView webView;
    public final ProgressBar progressView;
    public final TextView errorBanner;
    public final LinearLayout errorState;
    public final TextView tvErrorTitle;
    public final TextView tvErrorMessage;
    public final Button btnRetry;
    public final Button btnShowServices;
    public final Button btnBack;
    public final FrameLayout saveProgress;
    public final FrameLayout splash;
    public final LottieAnimationView player;

    public ChatBinding(FrameLayout root, FrameLayout webViewContainer, WebView webView, ProgressBar progressView,
            TextView errorBanner, LinearLayout errorState, TextView tvErrorTitle, TextView tvErrorMessage,
            Button btnRetry, Button btnShowServices, Button btnBack, FrameLayout saveProgress, FrameLayout splash,
            LottieAnimationView player) {
        this.root = root;
        this.webViewContainer = webViewContainer;
        this.webView = webView;
        this.progressView = progressView;
        this.errorBanner = errorBanner;
        this.errorState = errorState;
        this.tvErrorTitle = tvErrorTitle;
        this.tvErrorMessage = tvErrorMessage;
        this.btnRetry = btnRetry;
        this.btnShowServices = btnShowServices;
        this.btnBack = btnBack;
        this.saveProgress = saveProgress;
        this.splash = splash;
        this.player = player;
    }

    /** The chat WebView (PollJob's name for it). */
    public WebView getChatView() {
        return webView;
    }

    /** The loading indicator (PollJob's name for it). */
    public ProgressBar getProgress() {
        return progressView;
    }

    public static ChatBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the returned root is left for the caller to add to parent;
        // parent only supplies layout params here.
        return bind(inflater.inflate(R.layout.fragment_bai_chat, parent, false));
    }

    /** Throws when the layout lacks one of the views, naming the first one missing. */
    public static ChatBinding bind(View view) {
        // The ids are in the same order as the constructor's view parameters after root. views[i]
        // is cast by its position, so adding a view means inserting its id and its cast at the
        // same index.
        int[] ids = {R.id.web_view_container, R.id.web_view, R.id.progress, R.id.error_banner, R.id.error_state,
                R.id.tv_error_title, R.id.tv_error_message, R.id.btn_retry, R.id.btn_show_services, R.id.btn_back,
                R.id.save_progress, R.id.splash, R.id.player};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // findChildViewById searches only below view, so the root is never matched here; the
            // root reaches the constructor by casting view itself.
            views[i] = ViewBindings.findChildViewById(view, ids[i]);
            if (views[i] == null) {
                // getResourceName turns the numeric id into its "package:id/name" form, so the
                // message names the view that is missing rather than a number.
                throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(ids[i]));
            }
        }
        // Each cast throws ClassCastException if a view of another type carries that id, e.g. a
        // plain View where the LottieAnimationView is expected.
        return new ChatBinding((FrameLayout) view, (FrameLayout) views[0], (WebView) views[1], (ProgressBar) views[2],
                (TextView) views[3], (LinearLayout) views[4], (TextView) views[5], (TextView) views[6],
                (Button) views[7], (Button) views[8], (Button) views[9], (FrameLayout) views[10],
                (FrameLayout) views[11], (LottieAnimationView) views[12]);
    }
}
