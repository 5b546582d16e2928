/*
 * Builds asynchronous Handlers, whose messages are not held back by sync barriers. On first use of
 * the object it creates a FrameHandler on the main looper and discards any failure.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

internal object AsyncHandlers {

    init {
        runCatching {
            FrameHandler(createAsyncHandler(Looper.getMainLooper()), shared = false)
        }.getOrNull()
    }

    @Volatile
    private var choreographer: Choreographer? = null

    fun createAsyncHandler(looper: Looper): Handler =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        } else {
            // Below API 28 the non-public (Looper, Callback, boolean) constructor is tried with
            // async set to true; if that constructor is missing, a plain Handler is returned.
            try {
                Handler::class.java
                    .getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                    .newInstance(looper, null, true)
            } catch (_: NoSuchMethodException) {
                Handler(looper)
            }
        }
}
