/*
 * Recreates the chat fragment's WebView when run.
 */
package app.ui.callbacks;

import app.chat.ui.BaiChatFragment;

/**
 * Posted on the decor view after the chat WebView's renderer is gone (kind 9, the only kind posted): a new
 * WebView takes the destroyed one's place and the chat loads again.
 */
public final class ClearStateRunnable implements Runnable {
    public final int kind;
    public final BaiChatFragment fragment;

    public ClearStateRunnable(int kind, BaiChatFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // run does the same for every kind: the fragment builds a new WebView.
        fragment.recreateWebView();
    }
}
