/*
 * Connects a chat WebView's browser callbacks to the BaiChatFragment held in flow. Progress
 * updates from the fragment's own WebView start its loading timeout once a real page reaches 100
 * percent while pageFinished is still false. File chooser requests go to the fragment's photo
 * picker launchers for image-only requests and to a generic intent launcher for everything else.
 * The fragment's filePathCallback is the shared state: onShowFileChooser stores the WebView's
 * callback there, and both paths that return false call onFileChooserResult(null).
 */
package app.chat.ui;

import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Objects;

import databinding.ChatBinding;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageAndVideo;
import media.PhotoPickerAvailability;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.DefaultTab.PhotosTab;

public final class ChromeClient extends WebChromeClient {
    public final BaiChatFragment flow;

    public ChromeClient(BaiChatFragment fragment) {
        super();
        this.flow = fragment;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage != null) {
            ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
            consoleMessage.sourceId();
            consoleMessage.lineNumber();
            consoleMessage.message();
            Objects.toString(level);
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public final void onProgressChanged(WebView webView, int i) {
        super.onProgressChanged(webView, i);
        String url;
        // With no view, url stays null, and the timeout check below then does nothing.
        if (webView != null) {
            url = webView.getUrl();
        } else {
            url = null;
        }
        BaiChatFragment chatFragment = this.flow;
        ChatBinding chatBinding = chatFragment.binding;
        // checkNotNull throws a NullPointerException if the fragment's binding is already gone, so
        // progress must only arrive while the chat view exists.
        Intrinsics.checkNotNull(chatBinding);
        if (Intrinsics.areEqual(webView, chatBinding.webView) && i != 10) {
        }
        ChatBinding chatBinding2 = chatFragment.binding;
        Intrinsics.checkNotNull(chatBinding2);
        // Only the fragment's current WebView counts here; progress from any other WebView is
        // ignored.
        if (Intrinsics.areEqual(webView, chatBinding2.webView)) {
            // The timeout starts only at progress 100, before pageFinished is set, for a non-blank
            // URL other than about:blank; for example, progress 100 on about:blank does nothing.
            if (i == 100) {
                if (!chatFragment.pageFinished) {
                    if (url != null) {
                        if ((!StringsKt.isBlank(url))) {
                            if (!url.equals("about:blank")) {
                                BaiChatFragment.startLoadingTimeout(webView, chatFragment);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Intent intent;
        BaiChatFragment chatFragment = this.flow;
        // onFileChooserResult(null) runs while the previous filePathCallback is still stored,
        // before the new callback replaces it.
        chatFragment.onFileChooserResult(null);
        chatFragment.filePathCallback = valueCallback;
        try {
            if (BaiChatFragment.isImageOnlyChooser(chatFragment, fileChooserParams)) {
                int sdkInt = Build.VERSION.SDK_INT;
                int maxItems = Integer.MAX_VALUE;
                // Because && binds tighter than ||, the system limit is used on API 33 and up, or
                // on API 30 to 32 when the photo picker extension version is at least 2; otherwise
                // maxItems stays Integer.MAX_VALUE.
                if ((sdkInt >= 33) || (sdkInt >= 30) && (PhotoPickerAvailability.extensionVersion() >= 2)) {
                    int pickImagesMaxLimit = MediaStore.getPickImagesMaxLimit();
                    maxItems = pickImagesMaxLimit;
                }
                ImageOnly mediaType = ImageOnly.INSTANCE;
                PhotosTab defaultTab = PhotosTab.INSTANCE;
                PickVisualMediaRequest.Builder request = new PickVisualMediaRequest.Builder();
                request.setMediaType(ImageAndVideo.INSTANCE);
                if ((sdkInt >= 33) || (sdkInt >= 30) && (PhotoPickerAvailability.extensionVersion() >= 2)) {
                    MediaStore.getPickImagesMaxLimit();
                }
                request.setMediaType(mediaType);
                request.setMaxItems(maxItems);
                request.setDefaultTab(defaultTab);
                // Mode 1 is FileChooserParams.MODE_OPEN_MULTIPLE, which goes to
                // openDocumentLauncher; any other mode, or null params, uses pickImageLauncher.
                if (fileChooserParams != null && fileChooserParams.getMode() == 1) {
                    chatFragment.openDocumentLauncher.launch(request.build());
                    return true;
                }
                chatFragment.pickImageLauncher.launch(request.build());
                return true;
            }
            // Non-image requests use the intent the WebView builds from its own params; returning
            // true tells the WebView that its callback will be answered later.
            if (fileChooserParams != null) {
                if ((intent = fileChooserParams.createIntent()) != null) {
                    chatFragment.fileChooserLauncher.launch(intent);
                    return true;
                }
            }
            // Returning false tells the WebView that no chooser was shown for this request.
            chatFragment.onFileChooserResult(null);
            return false;
        } catch (Exception e) {
            chatFragment.onFileChooserResult(null);
            return false;
        }
    }
}
