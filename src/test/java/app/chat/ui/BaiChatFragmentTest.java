package app.chat.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebMessage;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.lorvito.chat.MainActivity;
import com.lorvito.chat.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import databinding.ChatBinding;
import stubs.AndroidKeyStoreProvider;
import stubs.StubServer;

/**
 * The Bai tab as MainActivity shows it, against the stubs server. Robolectric's WebView loads nothing, so each test
 * plays the page's side itself: the WebViewClient / WebChromeClient callbacks and the WebBridge calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w390dp-h844dp")
public class BaiChatFragmentTest {
    private Path configFile;
    private String config;
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BaiChatFragment fragment;

    @Before
    public void setUp() throws Exception {
        // The stubs config, fetched anew on every load (ttl 0).
        config = new String(Files.readAllBytes(Paths.get("stubs/services.json")), StandardCharsets.UTF_8)
                .replace("\"ttlSeconds\": 3600", "\"ttlSeconds\": 0");
        configFile = Files.createTempFile("services", ".json");
        Files.write(configFile, config.getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(configFile);
        System.setProperty("lorvito.servicesConfigUrl", server.baseUrl() + "/services.json");
        System.setProperty("lorvito.partnerApp.package", "com.partner.app");
        System.setProperty("lorvito.partnerApp.urlPrefix", "partnerapp://");
        AndroidKeyStoreProvider.register();
        network(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.selectTab(R.id.tab_bai);
        waitFor(() -> activity.findFragmentForTab(R.id.tab_bai) != null);
        fragment = (BaiChatFragment) activity.findFragmentForTab(R.id.tab_bai);
    }

    @After
    public void tearDown() throws Exception {
        // Ends the tabs' coroutines before the next test.
        controller.pause().stop().destroy();
        server.close();
        Files.deleteIfExists(configFile);
    }

    // ---- one test per job ----

    @Test
    public void openingLoadsFirstHealthySiteOrSavedUrlAfterSplashAndRefreshesConfigHourly() throws Exception {
        ChatBinding b = fragment.binding;
        // web-main is up (web-mirror is down, web-fallback comes later by priority).
        WebView web = open();
        // The splash's 1800 ms (Robolectric's clock may pass them while the activity is set up).
        idle(1800);
        assertTrue(fragment.chatLoaded);
        assertEquals(View.GONE, b.splash.getVisibility());
        assertEquals(View.VISIBLE, b.progressView.getVisibility());
        pageDrawn(web);
        assertEquals(View.GONE, b.progressView.getVisibility());
        assertEquals(View.GONE, b.errorState.getVisibility());

        Files.write(configFile, config.replace("\"version\": 3", "\"version\": 4").getBytes(StandardCharsets.UTF_8));
        idle(3_600_000);
        waitFor(() -> fragment.config.version == 4);

        // A saved chat URL of a known site loads at once.
        String saved = url("web-fallback") + "/chat/9";
        fragment.prefs.edit().putString("chat_url_prod", saved).commit();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        second.get().selectTab(R.id.tab_bai);
        waitFor(() -> second.get().findFragmentForTab(R.id.tab_bai) != null);
        WebView again = ((BaiChatFragment) second.get().findFragmentForTab(R.id.tab_bai)).binding.webView;
        assertEquals(saved, shadowOf(again).getLastLoadedUrl());
        second.pause().stop().destroy();
    }

    @Test
    public void failedPageOrFifteenSecondsWithoutDrawingShowErrorViewWithRetryServicesAndBack() throws Exception {
        ChatBinding b = fragment.binding;
        WebView web = open();
        idle(1800);
        client(web).onReceivedError(web, request(url("web-main")), error());
        assertEquals(View.VISIBLE, b.errorState.getVisibility());

        // Retry: the failed site comes last, so the next healthy one loads.
        b.btnRetry.performClick();
        waitFor(() -> url("web-fallback").equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(View.GONE, b.errorState.getVisibility());
        client(web).onPageStarted(web, url("web-fallback"), null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        idle(15_000);
        assertEquals(View.VISIBLE, b.errorState.getVisibility());

        b.btnShowServices.performClick();
        idle(0);
        assertEquals(R.id.tab_service, activity.currentTabId);
        shadowOf(web).pushEntryToHistory(url("web-main"));
        shadowOf(web).pushEntryToHistory(url("web-fallback"));
        b.btnBack.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        pageDrawn(web);
        assertEquals(View.GONE, b.errorState.getVisibility());
    }

    @Test
    public void offlineShowsBannerAndOnlineHidesItAndRetries() throws Exception {
        ChatBinding b = fragment.binding;
        WebView web = open();
        // A page drawn under the splash has ended loading: going offline before the splash ends fails nothing.
        // (The placeholder splash has no animation and is over here; a real one is still up, then ends.)
        fragment.chatLoaded = false;
        pageDrawn(web);
        network(false);
        MainActivity.updateNetworkState(activity);
        idle(0);
        new FragmentAnimatorListener(fragment).onAnimationEnd(null);
        assertEquals(View.VISIBLE, b.errorBanner.getVisibility());
        assertEquals(View.GONE, b.errorState.getVisibility());
        assertEquals(View.GONE, b.progressView.getVisibility());
        client(web).onReceivedError(web, request(url("web-main")), error());
        assertEquals(View.VISIBLE, b.errorState.getVisibility());
        // The banner is drawn over the error view.
        assertTrue(b.root.indexOfChild(b.errorBanner) > b.root.indexOfChild(b.errorState));

        network(true);
        MainActivity.updateNetworkState(activity);
        idle(0);
        assertEquals(View.GONE, b.errorBanner.getVisibility());
        assertEquals(View.GONE, b.errorState.getVisibility());
        waitFor(() -> url("web-fallback").equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void finishedPageOnKnownSiteIsRememberedEnablesMessagingAndGetsTheScript() throws Exception {
        WebView web = open();
        PageWebView page = page(web);
        String chat = url("web-main") + "/chat/7";
        page.loadUrl(chat);
        client(web).onPageStarted(page, chat, null);
        client(web).onPageFinished(page, chat);
        assertEquals(chat, fragment.prefs.getString("chat_url_prod", null));
        assertEquals(chat, fragment.resolveChatUrl());
        assertTrue(fragment.postMessageEnabled);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("__baiClipboardImageDownloadPatched"));
        fragment.postWebMessage("{\"type\":\"x\"}", fragment.getCurrentUrl());
        assertEquals(Collections.singletonList("{\"type\":\"x\"}"), page.messages);

        // Another host: not remembered, no script.
        String other = "https://elsewhere.example/";
        page.loadUrl(other);
        page.evaluateJavascript("marker", null);
        client(web).onPageStarted(page, other, null);
        client(web).onPageFinished(page, other);
        assertEquals(chat, fragment.chatUrl);
        assertEquals("marker", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void partnerLinkOpensTheAppOrOffersThePlayStore() throws Exception {
        WebView web = open();
        assertFalse(client(web).shouldOverrideUrlLoading(web, request(url("web-main") + "/next")));
        assertTrue(client(web).shouldOverrideUrlLoading(web, request("partnerapp://chat/1")));
        assertEquals("partnerapp://chat/1", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client(web).shouldOverrideUrlLoading(web, request("partnerapp://chat/2")));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(activity.getApplication()).checkActivities(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("https://play.google.com/store/apps/details?id=com.partner.app",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        assertEquals("window.onAppConfirmResult(\"ok\")", shadowOf(web).getLastEvaluatedJavascript());

        shadowOf(activity.getApplication()).checkActivities(true);
        client(web).shouldOverrideUrlLoading(web, request("partnerapp://chat/3"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals("window.onAppConfirmResult(\"cancel\")", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void downloadsGoToDownloadManagerAndBridgeFilesToDownloadsWithTheirMessages() throws Exception {
        ChatBinding b = fragment.binding;
        WebView web = open();
        JsBridge bridge = bridge(web);
        bridge.showDownloadSaveProgress();
        idle(0);
        assertEquals(View.VISIBLE, b.saveProgress.getVisibility());
        shadowOf(web).getDownloadListener().onDownloadStart(url("files") + "/report.pdf", "UA/1",
                "attachment; filename=report.pdf", "application/pdf", 10);
        finishDownload(url("files") + "/report.pdf");
        assertEquals(View.GONE, b.saveProgress.getVisibility());
        assertEquals("File saved to Downloads", ShadowToast.getTextOfLatestToast());

        ByteArrayOutputStream file = registerOutput(MediaStore.Downloads.EXTERNAL_CONTENT_URI);
        bridge.saveBlobDownloadToDownloads("data:text/plain;base64,aGVsbG8=", "../notes?.txt", "text/plain");
        waitFor(() -> file.size() == 5);
        waitFor(() -> "File saved to Downloads".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 2);
        assertEquals("hello", file.toString("UTF-8"));

        bridge.onBlobDownloadError("too_large");
        waitFor(() -> "The file is too large to save".equals(ShadowToast.getTextOfLatestToast()));
        bridge.onBlobDownloadError("network");
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));

        // An untrusted page saves nothing and only hides the overlay.
        web.loadUrl("https://elsewhere.example/");
        bridge.showDownloadSaveProgress();
        bridge.saveBlobDownload("data:text/plain;base64,aGVsbG8=", "x.txt", "text/plain");
        idle(0);
        assertEquals(View.GONE, b.saveProgress.getVisibility());
        assertEquals(4, ShadowToast.shownToastCount());
    }

    @Test
    public void longPressedImageDownloadsAndCopiedImageGoesToGallery() throws Exception {
        WebView web = open();
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url("img") + "/cat.png"));
        // The WebView hands a long press to its listener.
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        finishDownload(url("img") + "/cat.png");
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());

        ByteArrayOutputStream image = registerOutput(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        bridge(web).saveClipboardImage("data:image/png;base64,iVBORw0KGgo=", "BAI-image-1.png", "image/png");
        waitFor(() -> image.size() == 8);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, image.toByteArray());
    }

    @Test
    public void fileChooserUsesPhotoPickerForImagesAndPageIntentOtherwise() throws Exception {
        WebView web = open();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Uri[]> chosen = new ArrayList<>();
        ValueCallback<Uri[]> callback = chosen::add;
        Uri one = Uri.parse("content://media/picker/1");
        Uri two = Uri.parse("content://media/picker/2");

        assertTrue(chrome.onShowFileChooser(web, callback, params("image/*", WebChromeClient.FileChooserParams.MODE_OPEN)));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(one));
        assertArrayEquals(new Uri[] {one}, chosen.get(0));

        assertTrue(chrome.onShowFileChooser(web, callback, params(".png,.jpg", WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE)));
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent many = new Intent();
        ClipData clip = ClipData.newRawUri(null, one);
        clip.addItem(new ClipData.Item(two));
        many.setClipData(clip);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, many);
        assertArrayEquals(new Uri[] {one, two}, chosen.get(1));

        assertTrue(chrome.onShowFileChooser(web, callback, params("application/pdf", WebChromeClient.FileChooserParams.MODE_OPEN)));
        Intent own = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, own.getAction());
        shadowOf(activity).receiveResult(own, Activity.RESULT_CANCELED, null);
        assertNull(chosen.get(2));
    }

    @Test
    public void themeChangeTintsTabAndTellsPageUntilItAnswersAndPageSetsAppTheme() throws Exception {
        WebView web = open();
        Bundle dark = new Bundle();
        dark.putBoolean("is_dark", true);
        activity.getSupportFragmentManager().setFragmentResult("service_theme_changed", dark);
        idle(0);
        Configuration night = new Configuration(activity.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | (night.uiMode & ~Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(activity.createConfigurationContext(night).getColor(R.color.app_background), shadowOf(web).getBackgroundColor());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.onAppThemeChanged(true)"));
        ValueCallback<String> first = shadowOf(web).getLastEvaluatedJavascriptCallback();
        first.onReceiveValue("false");
        idle(200);
        ValueCallback<String> second = shadowOf(web).getLastEvaluatedJavascriptCallback();
        assertNotSame(first, second);
        second.onReceiveValue("true");
        idle(400);
        assertSame(second, shadowOf(web).getLastEvaluatedJavascriptCallback());

        // From a light tab, the page's own switch restyles the tab through the configuration change.
        int darkBackground = activity.createConfigurationContext(night).getColor(R.color.app_background);
        activity.getSupportFragmentManager().setFragmentResult("service_theme_changed", new Bundle());
        idle(0);
        assertNotEquals(darkBackground, ((ColorDrawable) fragment.binding.root.getBackground()).getColor());
        bridge(web).setThemeMode(true);
        idle(0);
        assertEquals(1, fragment.prefs.getInt("theme_mode", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(darkBackground, ((ColorDrawable) fragment.binding.root.getBackground()).getColor());
    }

    @Test
    public void pageLanguageIsSavedAndSpreadAndServiceLanguageReachesThePage() throws Exception {
        WebView web = open();
        bridge(web).setCurrentLanguage(" zh_CN ");
        idle(0);
        assertSame(AppLanguage.CHINESE, fragment.language);
        assertEquals("zh-CN", fragment.prefs.getString("app_language", null));
        assertEquals("重试", fragment.binding.btnRetry.getText().toString());
        assertEquals("服务", activity.binding.tvTabService.getText().toString());
        assertSame(AppLanguage.CHINESE, ((service.ChatFragment) activity.findFragmentForTab(R.id.tab_service)).language);

        Bundle english = new Bundle();
        english.putString("language_tag", "en");
        activity.getSupportFragmentManager().setFragmentResult("service_language_changed", english);
        idle(0);
        assertSame(AppLanguage.ENGLISH, fragment.language);
        assertEquals("Retry", fragment.binding.btnRetry.getText().toString());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.onAppLanguageChanged(\"en\")"));
    }

    @Test
    public void backClosesPageDialogThenGoesBackInHistoryThenLeavesTheTab() throws Exception {
        WebView web = open();
        PageWebView page = page(web);
        bridge(web).setDialogShowing(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Collections.singletonList(KeyEvent.KEYCODE_ESCAPE), page.keys);
        assertEquals(R.id.tab_bai, activity.currentTabId);

        bridge(web).setDialogShowing(false);
        shadowOf(page).pushEntryToHistory(url("web-main"));
        shadowOf(page).pushEntryToHistory(url("web-main") + "/chat/2");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(R.id.tab_service, activity.currentTabId);
    }

    @Test
    public void goneRendererIsReplacedByNewWiredWebViewThatLoadsTheChatAgain() throws Exception {
        WebView web = open();
        RenderProcessGoneDetail crash = new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return true;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        };
        assertTrue(client(web).onRenderProcessGone(web, crash));
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(web.getParent());
        assertNull(fragment.getCurrentUrl());
        idle(0);
        WebView fresh = fragment.binding.webView;
        assertNotSame(web, fresh);
        assertSame(fragment.binding.webViewContainer, fresh.getParent());
        assertNotNull(shadowOf(fresh).getJavascriptInterface("WebBridge"));
        assertNotNull(shadowOf(fresh).getDownloadListener());
        waitFor(() -> url("web-main").equals(shadowOf(fresh).getLastLoadedUrl()));
    }

    // ---- rules ----

    @Test
    public void sanitizeFileNameDropsPathAndReservedCharactersCapsLengthAndNeverIsBlank() {
        assertEquals("b_c__.png", BaiChatFragment.sanitizeFileName("../a/b:c*?.png"));
        assertEquals("x_y", BaiChatFragment.sanitizeFileName("C:\\dir\\x\u0007y"));
        assertEquals("download", BaiChatFragment.sanitizeFileName(" .. "));
        String capped = BaiChatFragment.sanitizeFileName(new String(new char[300]).replace('\0', 'a') + ".png");
        assertEquals(120, capped.length());
        assertTrue(capped.endsWith("a.png"));
    }

    @Test
    public void isSameUriIgnoresCaseOfSchemeAndHostAndTrailingSlashOnly() {
        assertTrue(BaiChatFragment.isSameUri("HTTPS://Chat.Example/c/1/", "https://chat.example/c/1"));
        assertFalse(BaiChatFragment.isSameUri("https://chat.example/c/1", "https://chat.example/C/1"));
        assertFalse(BaiChatFragment.isSameUri("https://chat.example/c?a=1", "https://chat.example/c?a=2"));
        assertFalse(BaiChatFragment.isSameUri(null, "https://chat.example/"));
        assertTrue(BaiChatFragment.isSameUri("about:blank", "about:blank"));
    }

    @Test
    public void writeDataUrlToStreamDecodesBase64AndPercentEscapes() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String base64 = "data:application/octet-stream;base64," + android.util.Base64.encodeToString(new byte[200_000], android.util.Base64.NO_WRAP);
        BaiChatFragment.writeDataUrlToStream(base64, base64.indexOf(','), out);
        assertEquals(200_000, out.size());

        out.reset();
        String text = "data:text/plain,a%20b%E4%B8%AD%zz%4";
        BaiChatFragment.writeDataUrlToStream(text, text.indexOf(','), out);
        assertEquals("a b中%zz%4", out.toString("UTF-8"));
    }

    @Test
    public void uniqueFileNumbersTakenNamesAndImagesAreKnownByTypeNameOrUrl() throws Exception {
        File dir = Files.createTempDirectory("downloads").toFile();
        assertTrue(new File(dir, "a.txt").createNewFile());
        assertTrue(new File(dir, "a (1).txt").createNewFile());
        assertEquals("a (2).txt", BaiChatFragment.uniqueFile(dir, "a.txt").getName());
        assertEquals("b", BaiChatFragment.uniqueFile(dir, "b").getName());
        assertTrue(BaiChatFragment.isImageDownload("image/webp", "x.bin", ""));
        assertTrue(BaiChatFragment.isImageDownload("", "photo.jpg", ""));
        assertTrue(BaiChatFragment.isImageDownload("application/octet-stream", "x", "https://h/p.gif"));
        assertFalse(BaiChatFragment.isImageDownload("application/pdf", "r.pdf", "https://h/r"));
    }

    // ---- helpers ----

    /** The page side of the WebView: full progress, and what the app posts or presses into the page. */
    public static final class PageWebView extends WebView {
        final List<String> messages = new ArrayList<>();
        final List<Integer> keys = new ArrayList<>();

        public PageWebView(Context context) {
            super(context);
        }

        @Override
        public int getProgress() {
            return 100;
        }

        @Override
        public void postWebMessage(WebMessage message, Uri targetOrigin) {
            messages.add(message.getData());
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keys.add(event.getKeyCode());
            }
            return true;
        }
    }

    private String url(String site) {
        return server.baseUrl() + "/health/" + site;
    }

    /** Waits until the chat tab has loaded its first site. */
    private WebView open() throws Exception {
        WebView web = fragment.binding.webView;
        waitFor(() -> url("web-main").equals(shadowOf(web).getLastLoadedUrl()));
        return web;
    }

    /** Started, at 100 %, finished and drawn, as the WebView reports a page. */
    private void pageDrawn(WebView web) {
        String url = web.getUrl();
        client(web).onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        client(web).onPageFinished(web, url);
        new PageReadyCallback(web, fragment).onComplete(0);
    }

    /** Puts a PageWebView in the binding in place of the WebView, showing the same page. */
    private PageWebView page(WebView web) {
        PageWebView page = new PageWebView(activity);
        page.loadUrl(web.getUrl());
        fragment.binding.webView = page;
        return page;
    }

    private static WebViewClient client(WebView web) {
        return shadowOf(web).getWebViewClient();
    }

    private static JsBridge bridge(WebView web) {
        return (JsBridge) shadowOf(web).getJavascriptInterface("WebBridge");
    }

    /** Marks the last enqueued download, which must be for url, as done and waits for its end. */
    private void finishDownload(String url) throws Exception {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(shadowOf(manager).getRequestCount() - 1);
        assertEquals(url, shadowOf(request).getUri().toString());
        int toasts = ShadowToast.shownToastCount();
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    /** Where the first entry of a MediaStore collection (Robolectric's media provider) is written. */
    private static ByteArrayOutputStream registerOutput(Uri collection) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(Uri.withAppendedPath(collection, "1"), out);
        return out;
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }

    private static WebChromeClient.FileChooserParams params(String accept, int mode) {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return mode;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[] {accept};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType(accept);
            }
        };
    }

    /** The default network with or without validated internet access. */
    private static void network(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (online) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; IO work runs on real threads meanwhile. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
