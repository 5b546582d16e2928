package app.chat.ui;

import android.webkit.ValueCallback;

/**
 * Bridges a WebView ValueCallback into the continuation. Both variants behave the same.
 */
public final class BooleanValueCallback implements ValueCallback {
    public final int variant;
    public final d4.i continuation;

    public BooleanValueCallback(d4.i continuation, int i) {
        this.variant = i;
        this.continuation = continuation;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        switch (this.variant) {
            case 0: {
                String result = (String) obj;
                d4.i continuation = this.continuation;
                // f is called only while continuation.p() holds. Otherwise the value is dropped.
                if (continuation.p()) {
                    continuation.f(Boolean.valueOf(v3.g_2.a(result, "true")));
                }
                return;
            }
            default: {
                String result2 = (String) obj;
                d4.i continuation2 = this.continuation;
                if (continuation2.p()) {
                    continuation2.f(Boolean.valueOf(v3.g_2.a(result2, "true")));
                }
                return;
            }
        }
    }
}
