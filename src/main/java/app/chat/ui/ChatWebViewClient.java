/*
 * Turns the chat WebView's navigation, error and renderer callbacks into changes to the owning
 * BaiChatFragment's shared state. onPageStarted, onPageFinished, onRenderProcessGone and
 * doUpdateVisitedHistory act only when the callback's view is the fragment's own binding.webView.
 * onPageStarted resets per-load state. onPageFinished persists a matching chat URL, applies the
 * theme, hides the progress view, enables postMessage and injects a page script. Both error
 * callbacks pass main-frame failures to BaiChatFragment.onPageFinished. onRenderProcessGone
 * detaches and destroys a dead WebView, then posts a ClearStateRunnable to the activity's decor
 * view.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import androidx.appcompat.app.AlertDialog;

import kotlin.text.StringsKt;
import kotlinx.coroutines.Job;
import app.ui.callbacks.ClearStateRunnable;
import com.lorvito.chat.MainActivity;
import com.lorvito.chat.R;
import databinding.ChatBinding;
import util.PrefKeys;
import util.UrlUtils;

import java.util.Collection;
import java.util.Objects;

/**
 * Handles web navigation and render process events.
 */
public final class ChatWebViewClient extends WebViewClient {
    /**
     * The fragment whose jobs, flags and URLs this client reads and writes. Every callback
     * dereferences it, so the client relies on it being non-null whenever WebView calls back.
     */
    public final app.chat.ui.BaiChatFragment fragment;

    public ChatWebViewClient(app.chat.ui.BaiChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A new load in the fragment's own WebView cancels any pending reload and spinner jobs. It
        // nulls their references so no stale job is cancelled or read later. It also disables
        // postMessage, which onPageFinished enables again only for a URL that UrlUtils.parse
        // accepts.
        if (Objects.equals(view, fragment.binding.webView)) {
            Job reloadJob = fragment.reloadJob;
            if (reloadJob != null) {
                reloadJob.cancel(null);
            }
            fragment.reloadJob = null;
            fragment.postMessageEnabled = false;
            // Clearing errorShown lets an error for this new load be shown even if the previous
            // load already showed one.
            fragment.errorShown = false;
            Job spinnerJob = fragment.spinnerJob;
            if (spinnerJob != null) {
                spinnerJob.cancel(null);
            }
            fragment.spinnerJob = null;
            // lastErrorUrl is kept only when isSameUri reports that the new URL matches it.
            // Reloading the same page keeps it, while navigating to a different page clears it.
            if (!BaiChatFragment.isSameUri(fragment.lastErrorUrl, url)) {
                fragment.lastErrorUrl = null;
            }
            view.getUrl();
            view.getOriginalUrl();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view != null) {
            view.getProgress();
        }
        if (view != null) {
            view.getUrl();
        }
        if (view != null) {
            view.getOriginalUrl();
        }
        if (view != null) {
            view.canGoBack();
        }
        // lastErrorUrl is set to every URL the fragment's WebView finishes, failed or not.
        // CookieManager.flush writes the current cookies to persistent storage.
        if (Objects.equals(view, fragment.binding.webView)) {
            fragment.lastErrorUrl = url;
            CookieManager.getInstance().flush();
            // The main setup runs only while pageFinished is false and the reported progress is
            // exactly 100. An earlier callback at, say, progress 80 skips it and goes straight to
            // hiding the error banner.
            if (!fragment.pageFinished && view != null && view.getProgress() == 100) {
                BaiChatFragment bc = fragment;
                // Null, "about:blank" and URLs for which StringsKt.isBlank returns true are never stored
                // as chatUrl.
                if (url != null && !StringsKt.isBlank(url) && !url.equals("about:blank")) {
                    // config.webSites is cast to a collection of ServiceSite. If that collection
                    // is empty, no URL is ever persisted.
                    Collection<ServiceSite> services = (Collection<ServiceSite>) bc.config.webSites;
                    if (!services.isEmpty()) {
                        // Remember the URL only when it belongs to one of the known services.
                        boolean matched = false;
                        for (ServiceSite it : services) {
                            if (StringsKt.startsWith(url, it.url, false)) {
                                matched = true;
                                break;
                            }
                        }
                        // Preferences are written only when the URL differs, by isSameUri, from
                        // the stored chatUrl, so finishing the same page again writes nothing. The
                        // key is built per environment, and apply() saves in the background
                        // without blocking this callback.
                        if (matched && !BaiChatFragment.isSameUri(bc.chatUrl, url)) {
                            bc.chatUrl = url;
                            SharedPreferences sharedPreferences = bc.prefs;
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(PrefKeys.chatUrlKey(bc.environment), url);
                            editor.apply();
                        }
                    }
                }
                // The theme, progress hiding and loading timeout run for every qualifying finish,
                // whether or not the URL was persisted.
                fragment.applyTheme(fragment.isDarkTheme());
                // 8 is View.GONE, so the progress view is hidden and takes no layout space.
                fragment.binding.progressView.setVisibility(8);
                BaiChatFragment.startLoadingTimeout(view, fragment);
                // postMessage is enabled only when UrlUtils.parse returns non-null. The auth
                // handler's deliverTicket runs before launchPending.
                if (UrlUtils.parse(url) != null) {
                    fragment.postMessageEnabled = true;
                    Activity host = fragment.getActivity();
                    // A host that is not a MainActivity, or a fragment with no activity, skips the
                    // auth handoff while postMessage stays enabled.
                    MainActivity activity = host instanceof MainActivity ? (MainActivity) host : null;
                    if (activity != null) {
                        app.chat.ui.ExternalAuthHandler authHandler = activity.getMobileAuthCoordinator();
                        authHandler.deliverTicket();
                        authHandler.launchPending();
                    }
                }
            }
            // The error banner is hidden on every finish of the fragment's own WebView, including
            // finishes below progress 100.
            fragment.hideErrorBanner();
            // The script checks the window flags __baiClipboardImageDownloadPatched and
            // __baiBlobDownloadPatched, so running it again in the same document does not wrap
            // clipboard.write or revokeObjectURL twice. For downloads, a capturing click listener
            // shows download progress when the clicked control has a download attribute or a label
            // matching the download pattern. Clicks and programmatic anchor clicks record the
            // download name for blob: or data: hrefs for 15 seconds. URL.revokeObjectURL is
            // deferred, so each blob URL stays valid for 15 seconds after the page revokes it.
            if (!fragment.pageFinished) {
                // tv is the same object as view here, because the equality check above already
                // matched them.
                WebView tv = fragment.binding.webView;
                // The script's clipboard.write takes the first item that has an image/ type.
                // Writes without an image go to the original write, or reject if there is none. An
                // empty blob, or one above the size limit (reported as too_large), is rejected.
                // Otherwise the image goes as an ArrayBuffer to window.BaiImageSave.postMessage
                // when that exists. If not, it is read as a data URL and passed to
                // WebBridge.saveClipboardImage with a timestamped name whose extension defaults to
                // png. Any failure hides the save progress and rethrows.
                if (fragment.isAllowedHost()) {
                    // Patches clipboard image writes and blob downloads inside the page.
                    tv.evaluateJavascript("(function() {\n" +
                            "    try {\n" +
                            "        if (!window.ClipboardItem) {\n" +
                            "            window.ClipboardItem = function(items) {\n" +
                            "                this.__baiItems = items || {};\n" +
                            "                this.types = Object.keys(this.__baiItems);\n" +
                            "            };\n" +
                            "            window.ClipboardItem.prototype.getType = function(type) {\n" +
                            "                const value = this.__baiItems[type];\n" +
                            "                return Promise.resolve(value).then(function(blob) {\n" +
                            "                    return blob instanceof Blob\n" +
                            "                        ? blob\n" +
                            "                        : new Blob([blob], { type: type });\n" +
                            "                });\n" +
                            "            };\n" +
                            "        }\n" +
                            "        let clipboard = navigator.clipboard;\n" +
                            "        if (!clipboard) {\n" +
                            "            clipboard = {};\n" +
                            "            Object.defineProperty(navigator, \"clipboard\", {\n" +
                            "                configurable: true,\n" +
                            "                value: clipboard\n" +
                            "            });\n" +
                            "        }\n" +
                            "        if (clipboard && !window.__baiClipboardImageDownloadPatched) {\n" +
                            "            const originalWrite = typeof clipboard.write === \"function\"\n" +
                            "                ? clipboard.write.bind(clipboard)\n" +
                            "                : null;\n" +
                            "            const interceptedWrite = function(items) {\n" +
                            "                const clipboardItems = Array.from(items || []);\n" +
                            "                let imageItem = null;\n" +
                            "                let imageType = \"\";\n" +
                            "                clipboardItems.some(function(item) {\n" +
                            "                    const types = Array.from((item && item.types) || []);\n" +
                            "                    imageType = types.find(function(type) {\n" +
                            "                        return String(type).startsWith(\"image/\");\n" +
                            "                    }) || \"\";\n" +
                            "                    if (imageType && item && typeof item.getType === \"function\") {\n" +
                            "                        imageItem = item;\n" +
                            "                        return true;\n" +
                            "                    }\n" +
                            "                    return false;\n" +
                            "                });\n" +
                            "                if (!imageItem) {\n" +
                            "                    return originalWrite\n" +
                            "                        ? originalWrite(items)\n" +
                            "                        : Promise.reject(new Error(\"Clipboard write is unavailable\"));\n" +
                            "                }\n" +
                            "                WebBridge.showClipboardImageSaveProgress();\n" +
                            "                return imageItem.getType(imageType).then(function(blob) {\n" +
                            "                    if (!blob || blob.size <= 0) {\n" +
                            "                        throw new Error(\"Clipboard image is empty\");\n" +
                            "                    }\n" +
                            "                    if (blob.size > 104857600) {\n" +
                            "                        WebBridge.onBlobDownloadError(\"too_large\");\n" +
                            "                        throw new Error(\"Clipboard image is too large\");\n" +
                            "                    }\n" +
                            "                    if (\n" +
                            "                        window.BaiImageSave &&\n" +
                            "                        typeof window.BaiImageSave.postMessage === \"function\" &&\n" +
                            "                        typeof blob.arrayBuffer === \"function\"\n" +
                            "                    ) {\n" +
                            "                        return blob.arrayBuffer().then(function(buffer) {\n" +
                            "                            window.BaiImageSave.postMessage(buffer);\n" +
                            "                        });\n" +
                            "                    }\n" +
                            "                    return new Promise(function(resolve, reject) {\n" +
                            "                        const reader = new FileReader();\n" +
                            "                        reader.onloadend = function() {\n" +
                            "                            const dataUrl = String(reader.result || \"\");\n" +
                            "                            if (!dataUrl.startsWith(\"data:\")) {\n" +
                            "                                reject(new Error(\"Unable to read clipboard image\"));\n" +
                            "                                return;\n" +
                            "                            }\n" +
                            "                            const extension = imageType === \"image/jpeg\" ? \"jpg\" :\n" +
                            "                                imageType === \"image/webp\" ? \"webp\" :\n" +
                            "                                imageType === \"image/gif\" ? \"gif\" : \"png\";\n" +
                            "                            WebBridge.saveClipboardImage(\n" +
                            "                                dataUrl,\n" +
                            "                                \"BAI-image-\" + Date.now() + \".\" + extension,\n" +
                            "                                imageType\n" +
                            "                            );\n" +
                            "                            resolve();\n" +
                            "                        };\n" +
                            "                        reader.onerror = function() {\n" +
                            "                            reject(new Error(\"Unable to read clipboard image\"));\n" +
                            "                        };\n" +
                            "                        reader.readAsDataURL(blob);\n" +
                            "                    });\n" +
                            "                }).catch(function(error) {\n" +
                            "                    WebBridge.hideClipboardImageSaveProgress();\n" +
                            "                    throw error;\n" +
                            "                });\n" +
                            "            };\n" +
                            "            let patched = false;\n" +
                            "            try {\n" +
                            "                Object.defineProperty(clipboard, \"write\", {\n" +
                            "                    configurable: true,\n" +
                            "                    value: interceptedWrite\n" +
                            "                });\n" +
                            "                patched = clipboard.write === interceptedWrite;\n" +
                            "            } catch (ignored) {}\n" +
                            "            if (!patched) {\n" +
                            "                const clipboardPrototype = Object.getPrototypeOf(clipboard);\n" +
                            "                if (clipboardPrototype) {\n" +
                            "                    Object.defineProperty(clipboardPrototype, \"write\", {\n" +
                            "                        configurable: true,\n" +
                            "                        value: interceptedWrite\n" +
                            "                    });\n" +
                            "                    patched = true;\n" +
                            "                }\n" +
                            "            }\n" +
                            "            window.__baiClipboardImageDownloadPatched = patched;\n" +
                            "        }\n" +
                            "    } catch (error) {\n" +
                            "        console.warn(\"Unable to install image clipboard fallback\", error);\n" +
                            "    }\n" +
                            "    if (window.__baiBlobDownloadPatched || !window.URL || !URL.revokeObjectURL) {\n" +
                            "        return;\n" +
                            "    }\n" +
                            "    window.__baiBlobDownloadPatched = true;\n" +
                            "    window.__baiBlobDownloadNames = Object.create(null);\n" +
                            "    function rememberBlobFileName(anchor) {\n" +
                            "        if (!anchor || !anchor.href) {\n" +
                            "            return;\n" +
                            "        }\n" +
                            "        const href = String(anchor.href);\n" +
                            "        if (!href.startsWith(\"blob:\") && !href.startsWith(\"data:\")) {\n" +
                            "            return;\n" +
                            "        }\n" +
                            "        const fileName = anchor.getAttribute(\"download\") || \"\";\n" +
                            "        if (fileName) {\n" +
                            "            window.__baiBlobDownloadNames[href] = fileName;\n" +
                            "            window.setTimeout(function() {\n" +
                            "                delete window.__baiBlobDownloadNames[href];\n" +
                            "            }, 15000);\n" +
                            "        }\n" +
                            "    }\n" +
                            "    function isDownloadControl(target) {\n" +
                            "        const control = target && target.closest\n" +
                            "            ? target.closest(\"a,button,[role='button']\")\n" +
                            "            : null;\n" +
                            "        if (!control) {\n" +
                            "            return false;\n" +
                            "        }\n" +
                            "        if (control.tagName === \"A\" && control.hasAttribute(\"download\")) {\n" +
                            "            return true;\n" +
                            "        }\n" +
                            "        const label = [\n" +
                            "            control.getAttribute(\"aria-label\"),\n" +
                            "            control.getAttribute(\"title\"),\n" +
                            "            control.getAttribute(\"data-tooltip\"),\n" +
                            "            control.id,\n" +
                            "            typeof control.className === \"string\" ? control.className : \"\",\n" +
                            "            control.textContent\n" +
                            "        ].filter(Boolean).join(\" \");\n" +
                            "        return /(download|save[ _-]*image|下载|保存图片)/i.test(label);\n" +
                            "    }\n" +
                            "    document.addEventListener(\"click\", function(event) {\n" +
                            "        const target = event.target;\n" +
                            "        if (isDownloadControl(target)) {\n" +
                            "            WebBridge.showDownloadSaveProgress();\n" +
                            "        }\n" +
                            "        const anchor = target && target.closest ? target.closest(\"a\") : null;\n" +
                            "        rememberBlobFileName(anchor);\n" +
                            "    }, true);\n" +
                            "    if (window.HTMLAnchorElement && HTMLAnchorElement.prototype.click) {\n" +
                            "        const originalAnchorClick = HTMLAnchorElement.prototype.click;\n" +
                            "        HTMLAnchorElement.prototype.click = function() {\n" +
                            "            rememberBlobFileName(this);\n" +
                            "            return originalAnchorClick.apply(this, arguments);\n" +
                            "        };\n" +
                            "    }\n" +
                            "    const originalRevokeObjectURL = URL.revokeObjectURL.bind(URL);\n" +
                            "    URL.revokeObjectURL = function(url) {\n" +
                            "        window.setTimeout(function() {\n" +
                            "            originalRevokeObjectURL(url);\n" +
                            "        }, 15000);\n" +
                            "    };\n" +
                            "})();", null);
                }
            }
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Unlike the other callbacks, this one tolerates a null binding. A null binding or a
        // different WebView returns false, reporting the renderer loss as not handled here.
        ChatBinding binding = fragment.binding;
        WebView webView = binding != null ? binding.webView : null;
        if (view != webView) {
            return false;
        }
        Log.w("BaiChatFragment", "WebView renderer gone, didCrash=" + detail.didCrash() + ", priority=" + detail.rendererPriorityAtExit());
        // Both flags are set before the view is destroyed, while the fragment still references it.
        fragment.webViewDetached = true;
        fragment.postMessageEnabled = false;
        Activity host = fragment.getActivity();
        MainActivity activity = host instanceof MainActivity ? (MainActivity) host : null;
        if (activity != null) {
            app.chat.ui.ExternalAuthHandler authHandler = activity.getMobileAuthCoordinator();
            // The auth handler drops its host reference only when it points at this fragment, so
            // another fragment's registration is left intact.
            if (authHandler.hostFragment == fragment) {
                authHandler.hostFragment = null;
            }
        }
        fragment.removeAuthBridge(view);
        BaiChatFragment.registerImageSaveBridge(view);
        // The dead WebView is removed from its parent only when that parent is a ViewGroup, then
        // destroyed. It must not be used after destroy().
        ViewParent parent = view.getParent();
        ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (group != null) {
            group.removeView(view);
        }
        view.destroy();
        Activity hostActivity = fragment.getActivity();
        if (hostActivity != null) {
            Window window = hostActivity.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    // ClearStateRunnable is posted rather than run directly, so it executes on a
                    // later main-thread pass after this callback returns. Nothing is posted if the
                    // fragment has no activity, window or decor view.
                    decorView.post(new ClearStateRunnable(9, fragment));
                }
            }
        }
        // Returning true reports the renderer loss as handled, so the app process keeps running
        // without this WebView.
        return true;
    }

    /**
     * Returns false, letting the WebView load the URL, whenever StringsKt.startsWith(url, secondaryPackage,
     * false) is false. A matching URL is never loaded in the WebView.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request URI is converted to its full string, so the prefix test below compares the
        // complete URL text, including the scheme.
        String url = request.getUrl().toString();
        if (request.isForMainFrame()) {
            request.getMethod();
            request.hasGesture();
            request.isRedirect();
            view.getUrl();
        }
        // This is a case-sensitive prefix test against fragment.secondaryPackage.
        if (!StringsKt.startsWith(url, fragment.secondaryPackage, false)) {
            return false;
        } else {
            // While the fragment is stopped, the URL is parked in pendingUrl instead of being
            // opened. Otherwise any earlier pending URL is dropped before opening this one.
            if (fragment.isStopped) {
                fragment.pendingUrl = url;
            } else {
                fragment.pendingUrl = null;
                try {
                    fragment.openExternalUrl(url);
                } catch (Exception e) {
                    Context ctx = fragment.getContext();
                    if (ctx != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setTitle(fragment.getLocalizedString(R.string.dialog_external_app_title));
                        builder.setMessage(fragment.getLocalizedString(R.string.dialog_external_app_message));
                        String positiveText = fragment.getLocalizedString(R.string.dialog_external_app_positive_button);
                        PlayStoreConfirmListener positiveListener = new PlayStoreConfirmListener(view, fragment);
                        builder.setPositiveButton(positiveText, positiveListener);
                        String negativeText = fragment.getLocalizedString(R.string.dialog_external_app_negative_button);
                        DialogCancelListener negativeListener = new DialogCancelListener(view, fragment);
                        builder.setNegativeButton(negativeText, negativeListener);
                        builder.setCancelable(false);
                        builder.create().show();
                    }
                }
            }
            return true;
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (Objects.equals(view, fragment.binding.webView)) {
            view.getUrl();
            view.getOriginalUrl();
            view.canGoBack();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame failures are handled, so a failing image or script leaves the page
        // alone. The failing URL goes to the same static BaiChatFragment.onPageFinished used for
        // HTTP errors.
        if (request.isForMainFrame()) {
            Uri url = request.getUrl();
            error.getErrorCode();
            CharSequence description = error.getDescription();
            Objects.toString(url);
            Objects.toString(description);
            String failingUrl = request.getUrl().toString();
            BaiChatFragment.onPageFinished(fragment, view, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // HTTP responses count as failures only for status 400 and above. For example, 404 or 503
        // triggers the handoff, while a 304 does not.
        if (request.isForMainFrame() && errorResponse.getStatusCode() >= 400) {
            Uri url = request.getUrl();
            errorResponse.getStatusCode();
            Objects.toString(url);
            String failingUrl = request.getUrl().toString();
            BaiChatFragment.onPageFinished(fragment, view, failingUrl);
        }
    }
}
