/*
 * Leaves the loading state for the chat view once the WebView reports a drawn visual state, and
 * only for the fragment's current WebView.
 */
package app.chat.ui;

import android.webkit.WebView;

import databinding.ChatBinding;

public final class PageReadyCallback extends WebView.VisualStateCallback {
    public final WebView webView;
    public final BaiChatFragment fragment;

    public PageReadyCallback(WebView view, BaiChatFragment fragment) {
        super();
        this.webView = view;
        this.fragment = fragment;
    }

    @Override
    public final void onComplete(long requestId) {
        ChatBinding chatBinding;
        WebView bindingWebView;
        WebView webView = this.webView;
        BaiChatFragment chatFragment = this.fragment;
        chatBinding = chatFragment.binding;
        if (chatBinding != null) {
            bindingWebView = chatBinding.webView;
        } else {
            bindingWebView = null;
        }
        // Acts only when this view is still the one in the fragment's binding, where a null
        // binding never matches, the loader is visible, and pageFinished is false. loadingVisible
        // is cleared before showChatView, so a later callback finds it false and does nothing.
        if (webView == bindingWebView) {
            if (chatFragment.loadingVisible) {
                if (!chatFragment.pageFinished) {
                    chatFragment.loadingVisible = false;
                    chatFragment.showChatView();
                }
            }
        }
    }
}
