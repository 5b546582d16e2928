/*
 * One callback class serves the chat fragment's fragment results and activity results, with kind
 * choosing the branch. As a FragmentResultListener it handles kind 6 as a language change, 7 as a
 * theme change, and any other kind as an environment change. As an ActivityResultCallback it
 * handles kind 0 as a file chooser ActivityResult, 1 as a single Uri, 2 as a list of Uris, and any
 * other kind as a permission Boolean. Every file branch ends in host.onFileChooserResult, where
 * null means nothing was picked.
 */
package app.chat.ui;

import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;

import com.lorvito.chat.MainActivity;
import com.lorvito.chat.R;

import language.LanguageResolver;
import databinding.ChatBinding;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import util.PrefKeys;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import java.util.List;

public final class WebViewCallback implements FragmentResultListener, ActivityResultCallback {
    public final int kind;
    public final BaiChatFragment host;

    public WebViewCallback(BaiChatFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle bundle) {
        switch (kind) {
            case 6: {
                // An unrecognised tag resolves to null and leaves language, prefs and page
                // untouched. Otherwise the choice is saved with apply, which writes in the
                // background, and the page is told only if the view binding still exists.
                Intrinsics.checkNotNullParameter(bundle, "bundle");
                String tag = bundle.getString("language_tag");
                AppLanguage.Companion.getClass();
                AppLanguage language = LanguageResolver.resolveLanguage(tag);
                if (language != null) {
                    BaiChatFragment fragment = host;
                    fragment.language = language;
                    SharedPreferences prefs = fragment.prefs;
                    // prefs is a late-initialised field; reading it before the fragment sets it
                    // throws.
                    if (prefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    android.content.SharedPreferences.Editor editor = prefs.edit();
                    PrefKeys.saveLanguage(editor, language);
                    editor.apply();
                    ChatBinding binding = fragment.binding;
                    if (binding != null) {
                        WebView webView = binding.webView;
                        fragment.applyLocaleLayout();
                        // The script checks that window.onAppLanguageChanged exists before calling
                        // it, so a page without that hook ignores the change.
                        webView.evaluateJavascript(StringsKt.trimIndent("\n            (function() {\n                window.onAppLanguageChanged && window.onAppLanguageChanged(\"" + language.tag + "\");\n            })();\n        "), null);
                    }
                }
                return;
            }
            case 7: {
                Intrinsics.checkNotNullParameter(bundle, "bundle");
                // Bundle.getBoolean returns false when is_dark is absent, so a missing flag
                // selects the light theme.
                boolean isDark = bundle.getBoolean("is_dark");
                host.applyTheme(isDark);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(bundle, "bundle");
                String tag = bundle.getString("environment");
                Environment2.Companion.getClass();
                Environment2 environment = LanguageResolver.resolveEnvironment(tag);
                BaiChatFragment fragment = host;
                // Nothing happens when the resolved environment equals the current one. Otherwise
                // the fragment is reset for the new environment in the order below.
                if (fragment.environment != environment) {
                    fragment.environment = environment;
                    ChatBinding binding = fragment.binding;
                    // The view binding must exist here; checkNotNull throws if the view is gone.
                    Intrinsics.checkNotNull(binding);
                    fragment.registerAuthBridge(binding.webView);
                    FragmentActivity activity = fragment.getActivity();
                    MainActivity mainActivity = null;
                    if (activity instanceof MainActivity) {
                        mainActivity = (MainActivity) activity;
                    }
                    if (mainActivity != null) {
                        ExternalAuthHandler authHandler = mainActivity.getMobileAuthCoordinator();
                        IssuedTicket pending = authHandler.pendingState;
                        // A waiting ticket issued for another environment is dropped, so
                        // deliverTicket cannot post it to a page of the new environment.
                        if (pending != null && pending.pending.environment != environment) {
                            authHandler.pendingState = null;
                        }
                        BuildersKt.launch(authHandler.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ImageSaveCoroutine(authHandler, environment, null));
                    }
                    fragment.failedChatUrls.clear();
                    ChatBinding binding2 = fragment.binding;
                    Intrinsics.checkNotNull(binding2);
                    // 8 is View.GONE.
                    binding2.errorBanner.setVisibility(8);
                    ChatBinding binding3 = fragment.binding;
                    Intrinsics.checkNotNull(binding3);
                    // Loading is stopped and checkJob is cancelled and cleared, so no work for the
                    // old URL finishes against the new one.
                    binding3.webView.stopLoading();
                    Job task = fragment.checkJob;
                    if (task != null) {
                        task.cancel(null);
                    }
                    fragment.checkJob = null;
                    ChatBinding binding4 = fragment.binding;
                    Intrinsics.checkNotNull(binding4);
                    // Clearing history keeps back navigation from returning to pages of the
                    // previous environment.
                    binding4.webView.clearHistory();
                    fragment.lastErrorUrl = null;
                    // chatUrl is recomputed only after the new environment is stored; the error
                    // banner is then hidden and the chat config refreshed.
                    fragment.chatUrl = fragment.resolveChatUrl();
                    fragment.hideErrorBanner();
                    fragment.refreshChatConfig();
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 0: {
                ActivityResult activityResult = (ActivityResult) result;
                Intrinsics.checkNotNullParameter(activityResult, "result");
                BaiChatFragment fragment = host;
                // Ignored when no file chooser callback is waiting. Otherwise onFileChooserResult
                // is always called, with null when the result code is not -1 (RESULT_OK) or no
                // data came back.
                if (fragment.filePathCallback != null) {
                    Intent data = activityResult.getData();
                    Uri[] uris = null;
                    if (activityResult.getResultCode() == -1 && data != null) {
                        // A multiple selection arrives as ClipData and takes priority over
                        // getData. For example, three picked files give a three-element array, and
                        // a single pick without ClipData gives a one-element array.
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            int count = clipData.getItemCount();
                            Uri[] arr = new Uri[count];
                            for (int i = 0; i < count; i++) {
                                Uri u = clipData.getItemAt(i).getUri();
                                Intrinsics.checkNotNullExpressionValue(u, "getUri(...)");
                                arr[i] = u;
                            }
                            uris = arr;
                        } else {
                            Uri u2 = data.getData();
                            uris = u2 != null ? new Uri[]{u2} : null;
                        }
                    }
                    fragment.onFileChooserResult(uris);
                }
                return;
            }
            case 1: {
                Uri uri = (Uri) result;
                // A null Uri from a cancelled single pick is passed on as null.
                Uri[] singleUris = uri != null ? new Uri[]{uri} : null;
                host.onFileChooserResult(singleUris);
                return;
            }
            case 2: {
                List uris2 = (List) result;
                Intrinsics.checkNotNullParameter(uris2, "uris");
                // An empty list becomes null rather than an empty array, so picking nothing
                // reaches onFileChooserResult the same way as a cancelled pick.
                if (uris2.isEmpty()) {
                    uris2 = null;
                }
                Uri[] resultUris = uris2 != null ? (Uri[]) uris2.toArray(new Uri[0]) : null;
                host.onFileChooserResult(resultUris);
                return;
            }
            default: {
                Boolean granted = (Boolean) result;
                Intrinsics.checkNotNullParameter(granted, "granted");
                BaiChatFragment fragment = host;
                // Both pending requests are taken and cleared before acting, so each permission
                // result is used once, and a pending download wins over a pending image save.
                PendingDownload pendingDownload = fragment.pendingDownload;
                PendingClipboardImage pendingClipboardImage = fragment.pendingImageSave;
                fragment.pendingDownload = null;
                fragment.pendingImageSave = null;
                if (granted) {
                    if (pendingDownload != null) {
                        fragment.startDownload(pendingDownload);
                    } else if (pendingClipboardImage != null) {
                        fragment.startImageSave(pendingClipboardImage);
                    }
                } else if (pendingDownload != null || pendingClipboardImage != null) {
                    fragment.hideDownloadProgress();
                    fragment.showToast(R.string.download_permission_denied);
                }
                return;
            }
        }
    }
}
