/*
 * Turns a long press on an image in the chat WebView into a save request. It acts only when the
 * pressed view is the fragment's bound WebView and host.isAllowedHost() is true. It then reads the
 * hit test and hands handleDownload a PendingDownload marked saveToDownloads, with an empty
 * content disposition.
 */
package app.chat.ui;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.URLConnection;

import databinding.ChatBinding;
import kotlin.text.StringsKt;

public final class ImageLongClickListener implements View.OnLongClickListener {
    public final WebSettings settings;
    public final BaiChatFragment host;

    public ImageLongClickListener(BaiChatFragment host, WebSettings settings) {
        this.host = host;
        this.settings = settings;
    }

    @Override
    public final boolean onLongClick(View view) {
        BaiChatFragment host = this.host;
        ChatBinding binding = host.binding;
        boolean sameWebView = view == (binding != null ? binding.webView : null);
        if (sameWebView) {
            boolean allowedHost = host.isAllowedHost();
            if (allowedHost) {
                WebView webView = (WebView) view;
                WebView.HitTestResult hit = webView.getHitTestResult();
                if (hit != null) {
                    int type = hit.getType();
                    // Types 5 and 8 are WebView.HitTestResult.IMAGE_TYPE and
                    // SRC_IMAGE_ANCHOR_TYPE, so plain links and text are ignored.
                    if (type == 5 || type == 8) {
                        String extra = hit.getExtra();
                        String url = extra != null ? StringsKt.trim(extra).toString() : null;
                        if (url == null) {
                            url = "";
                        }
                        if (!StringsKt.isBlank(url)) {
                            String userAgent = settings.getUserAgentString();
                            if (userAgent == null) {
                                userAgent = "";
                            }
                            String mimeType = URLConnection.guessContentTypeFromName(url);
                            if (mimeType == null) {
                                mimeType = "";
                            }
                            String finalMime = StringsKt.isBlank(mimeType) ? "image/*" : mimeType;
                            host.handleDownload(new PendingDownload(url, userAgent, "", finalMime, true));
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
