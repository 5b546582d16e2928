/*
 * Positive button of the page's confirm dialog. It opens the store details page for the host's
 * primaryPackage, reports "ok" to window.onAppConfirmResult, then dismisses the dialog;
 * DialogCancelListener sends "cancel" to the same callback.
 */
package app.chat.ui;

import android.content.DialogInterface;
import android.webkit.WebView;

public final class PlayStoreConfirmListener implements DialogInterface.OnClickListener {
    public final BaiChatFragment host;
    public final WebView webView;

    public PlayStoreConfirmListener(WebView webView, BaiChatFragment host) {
        this.host = host;
        this.webView = webView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        host.openExternalUrl("https://play.google.com/store/apps/details?id=" + host.primaryPackage);
        this.webView.evaluateJavascript("window.onAppConfirmResult(\"ok\")", null);
        dialog.dismiss();
    }
}
