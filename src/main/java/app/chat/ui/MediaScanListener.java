/*
 * Turns a MediaScannerConnection scan-completed callback into a Boolean result for a coroutine
 * suspended on the wrapped continuation.
 */
package app.chat.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final CancellableContinuationImpl continuation;

    public MediaScanListener(CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    /** Listener for a waiter made by suspendCancellableCoroutine, whose continuation is always this kind. */
    public static MediaScanListener of(CancellableContinuation<? super Boolean> continuation) {
        return new MediaScanListener((CancellableContinuationImpl) continuation);
    }

    @Override
    public final void onScanCompleted(String str, Uri uri) {
        CancellableContinuationImpl cancellableContinuation = this.continuation;
        // Resumes only while the waiter is still active, so a scan that ends after cancellation
        // changes nothing; the result is true when the scanner gave back a URI and false when uri
        // is null.
        if (cancellableContinuation.isActive()) {
            cancellableContinuation.resumeWith(uri != null);
        }
    }
}
