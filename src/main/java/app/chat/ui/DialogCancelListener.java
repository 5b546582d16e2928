/*
 * Negative button of the page's confirm dialog. It tells the page "cancel" through
 * window.onAppConfirmResult and then dismisses the dialog; PlayStoreConfirmListener sends "ok" to
 * the same callback.
 */
package app.chat.ui;

import android.content.DialogInterface;
import android.webkit.WebView;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final WebView webView;

    public DialogCancelListener(WebView webView, BaiChatFragment host) {
        this.webView = webView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.webView.evaluateJavascript("window.onAppConfirmResult(\"cancel\")", null);
        dialog.dismiss();
    }
}
