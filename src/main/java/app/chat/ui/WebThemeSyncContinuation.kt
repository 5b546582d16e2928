/*
 * Pushes the dark-mode flag into the page by calling window.onAppThemeChanged through
 * evaluateJavascript, retrying every 200 ms for up to 30 attempts until the page reports success.
 * It stops early once the fragment's binding holds a different WebView.
 */
package app.chat.ui

import android.util.Log
import android.webkit.WebView
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal suspend fun ChatWebFragment.syncWebTheme(webView: WebView, isDark: Boolean) {
        var attempts = 0
        val maxAttempts = 30

        while (true) {
            if (attempts >= maxAttempts) {
                Log.w("BaiChatFragment", "Web theme callback unavailable after retries, isDark=$isDark")
                return
            }
            if (webView !== binding?.webView) return

            val applied = suspendCancellableCoroutine<Boolean> { continuation ->
                if (webView !== binding?.webView) {
                    continuation.resume(false)
                } else {
                    // The global flag is set on every attempt, even before the page defines its
                    // callback, so the page can read it later.
                    val script = """
                (function() {
                    try {
                        window.__BAI_NATIVE_THEME_DARK__ = $isDark;
                        if (typeof window.onAppThemeChanged !== 'function') return false;
                        window.onAppThemeChanged($isDark);
                        return true;
                    } catch (e) {
                        return false;
                    }
                })();
            """.trimIndent()

                    val evaluation = runCatching {
                        // evaluateJavascript reports the result as JSON text, so only a returned
                        // true matches "true"; the isActive check keeps the continuation from
                        // being resumed twice.
                        webView.evaluateJavascript(script) { result ->
                            if (continuation.isActive) {
                                continuation.resume(result == "true")
                            }
                        }
                    }
                    if (evaluation.exceptionOrNull() != null && continuation.isActive) {
                        continuation.resume(false)
                    }
                }
            }
            if (applied) return

            delay(200)
            attempts++
        }
    }
