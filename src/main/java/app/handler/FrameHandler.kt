/*
 * Wraps a Handler as a coroutine dispatcher, chosen once at construction.
 */
package app.handler

import android.os.Handler
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

/** A coroutine dispatcher posting to [handler]; [shared] gives the immediate one, which runs at once when already on its thread. */
class FrameHandler(handler: Handler, shared: Boolean) {
    /**
     * With shared false, every dispatch posts to the handler, even from its own thread.
     */
    val dispatcher: HandlerDispatcher = handler.asCoroutineDispatcher().let { if (shared) it.immediate else it }
}
