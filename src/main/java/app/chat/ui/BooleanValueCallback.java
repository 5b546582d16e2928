/*
 * Bridges a WebView ValueCallback to a suspended coroutine. The string passed to onReceiveValue
 * resumes the stored continuation with true only when it equals "true".
 */
package app.chat.ui;

import android.webkit.ValueCallback;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancellableContinuation;

public final class BooleanValueCallback implements ValueCallback {
    /**
     * Both switch branches do the same thing, so any value here gives identical behaviour.
     */
    public final int variant;
    public final CancellableContinuation continuation;

    public BooleanValueCallback(CancellableContinuation continuation, int i) {
        this.variant = i;
        this.continuation = continuation;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        switch (this.variant) {
            case 0: {
                // A null result, or any string other than exactly "true", resumes with false,
                // because Intrinsics.areEqual accepts null on either side.
                String result = (String) obj;
                CancellableContinuation continuation = this.continuation;
                // resumeWith is called only while continuation.isActive() holds. Otherwise the value is dropped.
                if (continuation.isActive()) {
                    continuation.resumeWith(Boolean.valueOf(Intrinsics.areEqual(result, "true")));
                }
                return;
            }
            default: {
                String result2 = (String) obj;
                CancellableContinuation continuation2 = this.continuation;
                if (continuation2.isActive()) {
                    continuation2.resumeWith(Boolean.valueOf(Intrinsics.areEqual(result2, "true")));
                }
                return;
            }
        }
    }
}
