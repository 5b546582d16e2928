/*
 * Hosts the chat site in a WebView and keeps it loaded. onCreate reads prefs and the local
 * services config and picks a saved chat URL; onViewCreated builds the WebView, starts the splash,
 * and loads that URL or searches the config's sites for one that answers. The flags pageFinished,
 * pendingError, loadingVisible and chatLoaded, shared with the clients and PollJob, decide whether
 * the splash gives way to the page or to the error view. Downloads and image saves go through
 * DownloadManager, MediaStore or the public Pictures folder, asking for the storage permission
 * first below API 29.
 */
package app.chat.ui

import android.Manifest
import android.app.DownloadManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import app.net.NetworkCache
import com.lorvito.chat.MainActivity
import com.lorvito.chat.R
import databinding.ChatBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject
import util.PrefKeys
import util.UrlUtils
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URLConnection
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * The Bai tab: the chat site in a WebView. On opening it shows the splash, then loads the chat URL last
 * remembered for the environment, or else the first healthy web site of the services config; the config is
 * refreshed every hour. The page talks to the app through the WebBridge interface (JsBridge) and, where the
 * WebView supports it, through the BaiImageSave and BaiExternalAuth message channels.
 *
 * Java classes of this package read and write the fields directly, so they are plain fields.
 */
class BaiChatFragment : Fragment(), StatusListener {
    /**
     * Set in onCreateView and cleared in onDestroyView; methods that touch views read it into a
     * local and return when it is null, since callbacks and coroutines can outlive the view.
     */
    @JvmField var binding: ChatBinding? = null

    /** The "services_config" prefs: theme_mode, the language and the chat URL per environment. */
    lateinit var prefs: SharedPreferences
    lateinit var servicesClient: NetworkCache
    lateinit var repository: ServicesRepository
    /**
     * Replaced when the config is refreshed; webSites, siteOrigins and isKnownChatUrl read the
     * current value on every call.
     */
    lateinit var config: ServicesConfig

    /**
     * Reset to PROD in every onCreate; resolveChatUrl reads the URL saved under this value's key,
     * and onAuthStartMessage passes the value current when the message arrives.
     */
    @JvmField var environment: Environment2 = Environment2.PROD
    @JvmField var language: AppLanguage = AppLanguage.ENGLISH

    /** The chat URL last finished on a known site, saved per environment. */
    @JvmField var chatUrl: String? = null

    /** The URL of the last finished page of this WebView. */
    @JvmField var lastErrorUrl: String? = null

    /** Page URLs whose main frame failed; their sites are tried last. */
    @JvmField val failedChatUrls: MutableSet<String> = LinkedHashSet()

    /** A partner-app link met while the fragment was stopped; onStart opens it. */
    @JvmField var pendingUrl: String? = null
    @JvmField var isStopped = false

    /** The partner app's package on the Play Store (setting "lorvito.partnerApp.package"). */
    @JvmField val primaryPackage: String = System.getProperty("lorvito.partnerApp.package", "")

    /**
     * The prefix of links that belong to the partner app (setting "lorvito.partnerApp.urlPrefix"; by default
     * the package name used as a scheme, "<package>://").
     */
    @JvmField val secondaryPackage: String = System.getProperty("lorvito.partnerApp.urlPrefix", "$primaryPackage://")

    /**
     * Cleared by onPageFinished when the main frame fails.
     */
    @JvmField var postMessageEnabled = false

    /** The error view is shown for the current load. */
    @JvmField var errorShown = false

    /** The current load failed (main-frame error or HTTP status of 400 or more). */
    @JvmField var pageFinished = false

    /** The current load is under way: its page has neither been drawn nor shown the error view. */
    @JvmField var loadingVisible = false

    /** The splash has ended. */
    @JvmField var chatLoaded = false

    /** An error waits for the splash to end. */
    @JvmField var pendingError = false

    /** The WebView's renderer is gone and the WebView destroyed; a new one is on its way. */
    @JvmField var webViewDetached = false

    /** The page shows a dialog of its own (written from the JavaBridge thread). */
    @Volatile @JvmField var dialogOpen = false

    /**
     * reloadJob and spinnerJob are cancelled before they are replaced, so at most one retry search
     * and one loading timeout run at a time; onDestroyView nulls all four.
     */
    @JvmField var reloadJob: Job? = null
    @JvmField var spinnerJob: Job? = null
    @JvmField var saveJob: Job? = null
    @JvmField var checkJob: Job? = null
    private var themeJob: Job? = null

    /** Main-thread scope of the view; the JavaBridge thread launches into it too. */
    @JvmField var coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The page's pending file request; onFileChooserResult answers it once and then clears it.
     */
    @JvmField var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * The launchers are registered while the fragment is being constructed, which the Activity
     * Result API requires to happen before the fragment is created; each gets its own
     * WebViewCallback kind, 0 to 3.
     */
    @JvmField val fileChooserLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), resultCallback(0))

    @JvmField val pickImageLauncher: ActivityResultLauncher<PickVisualMediaRequest> =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia(), resultCallback(1))

    /** Several photos at once (the chooser's MODE_OPEN_MULTIPLE). */
    @JvmField val openDocumentLauncher: ActivityResultLauncher<PickVisualMediaRequest> =
        registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(), resultCallback(2))

    /**
     * The four launchers deliver different types (ActivityResult, Uri, List of Uri, Boolean),
     * which is why resultCallback casts one WebViewCallback class to each of them.
     */
    @JvmField val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), resultCallback(3))

    /** WebViewCallback of this kind; each kind casts the result type of its own registration. */
    @Suppress("UNCHECKED_CAST")
    private fun <O> resultCallback(kind: Int): ActivityResultCallback<O> = WebViewCallback(this, kind) as ActivityResultCallback<O>

    /** Waits for the storage permission (below API 29). */
    @JvmField var pendingDownload: PendingDownload? = null
    @JvmField var pendingImageSave: PendingClipboardImage? = null

    /** PollJob's name for pendingError. */
    var networkError: Boolean
        get() = pendingError
        set(value) {
            pendingError = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters here: language and the repository need prefs, and config must be loaded
        // before resolveChatUrl, which checks the saved URL against config's sites.
        prefs = requireContext().getSharedPreferences("services_config", 0)
        language = PrefKeys.readLanguage(prefs)
        environment = Environment2.PROD
        servicesClient = ServicesClientFactory.create()
        repository = ServicesRepository(requireContext().applicationContext, prefs, servicesClient)
        config = repository.loadLocal(environment).config
        // Null when nothing is saved for PROD, or when the saved URL is not on a site of the local
        // config; onViewCreated then searches for a site.
        chatUrl = resolveChatUrl()
        // Sent by the service tab's language and theme settings, and by the hidden environment switch.
        parentFragmentManager.setFragmentResultListener("service_language_changed", this, WebViewCallback(this, 6))
        parentFragmentManager.setFragmentResultListener("service_theme_changed", this, WebViewCallback(this, 7))
        parentFragmentManager.setFragmentResultListener("service_environment_changed", this, WebViewCallback(this, 8))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ChatBinding.inflate(inflater, container)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onDestroyView cancelled the scope of an earlier view.
        coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        // The splash starts over with each view, so the flags it drives start over too.
        chatLoaded = false
        pendingError = false
        webViewDetached = false
        val binding = binding!!
        setUpWebView(binding.webView)
        binding.btnRetry.setOnClickListener(MultiActionClickListener(this, 0))
        binding.btnShowServices.setOnClickListener(MultiActionClickListener(this, 1))
        binding.btnBack.setOnClickListener(MultiActionClickListener(this, 2))
        // The splash ends with its animation, or after its duration (1800 ms when it has none).
        binding.player.addAnimatorListener(FragmentAnimatorListener(this))
        // The listener is added before playing so the end of this very run is not missed.
        binding.player.playAnimation()
        coroutineScope.launch(block = PollJob(this, null, 3))
        // Theme and texts are set before the loading or error views can show, so they never appear
        // in the default look.
        applyTheme(isDarkTheme())
        applyLocaleLayout()
        showLoading()
        // The saved chat URL at once; else the config is fetched first, then its first healthy site.
        val url = chatUrl
        if (url != null) loadChatUrl(url) else refreshChatConfig()
        coroutineScope.launch(block = PollJob(this, null, 6))
    }

    override fun onStart() {
        super.onStart()
        isStopped = false
        // pendingUrl is cleared before opening, so a link is tried at most once; with no view it
        // is dropped.
        val url = pendingUrl ?: return
        pendingUrl = null
        val webView = binding?.webView ?: return
        try {
            openExternalUrl(url)
        } catch (e: Exception) {
            // When no activity takes the link, showExternalAppDialog asks the user instead.
            showExternalAppDialog(webView)
        }
    }

    override fun onStop() {
        isStopped = true
        super.onStop()
    }

    /** The manifest hands uiMode changes to the activity: the tab restyles itself, as the service tab does. */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Before onCreateView and after onDestroyView there is no view to colour.
        if (binding != null) applyTheme(isDarkTheme())
    }

    override fun onDestroyView() {
        val binding = binding
        val authHandler = (activity as? MainActivity)?.mobileAuthCoordinator
        // Released only while this fragment is still the host, so a fragment that has since taken
        // over keeps its place.
        if (authHandler != null && authHandler.hostFragment === this) {
            authHandler.hostFragment = null
        }
        reloadJob = null
        spinnerJob = null
        saveJob = null
        checkJob = null
        themeJob = null
        // Cancelling the scope also stops every job above and any PollJob or theme push still
        // running; the fields were nulled first so no stale handle is left.
        coroutineScope.cancel()
        // A file chooser still open is answered with null, so the page's request does not hang and
        // WebView can open a chooser again.
        onFileChooserResult(null)
        if (binding != null) {
            // The WebView is unhooked and destroyed while the binding is still set: the clients read it
            // without a check.
            val webView = binding.webView
            removeAuthBridge(webView)
            registerImageSaveBridge(webView)
            webView.stopLoading()
            webView.setDownloadListener(null)
            webView.setOnLongClickListener(null)
            webView.webChromeClient = null
            // A bare WebViewClient takes ChatWebViewClient's place, so callbacks fired while the
            // WebView is destroyed no longer reach this fragment.
            webView.webViewClient = WebViewClient()
            webView.removeJavascriptInterface("WebBridge")
            binding.webViewContainer.removeView(webView)
            webView.destroy()
        }
        // Reset so the next view does not start with a stale loading state; startLoadingTimeout
        // checks it.
        loadingVisible = false
        this.binding = null
        super.onDestroyView()
    }

    /** Wires a new WebView: settings, clients, the page's bridges, downloads and long presses. */
    private fun setUpWebView(webView: WebView) {
        val settings = webView.settings
        // The chat page and the blob-download script of handleDownload both need JavaScript; the
        // page also needs DOM storage.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // The sign-in pages set their cookies from other sites.
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webView.webViewClient = ChatWebViewClient(this)
        webView.webChromeClient = ChromeClient(this)
        // Objects added with addJavascriptInterface appear only in pages loaded afterwards, so
        // this has to precede loadChatUrl.
        webView.addJavascriptInterface(JsBridge(this), "WebBridge")
        addImageSaveBridge(webView)
        // The sign-in channel and, on the next line, the activity's auth handler both point at
        // this fragment; onDestroyView undoes both.
        registerAuthBridge(webView)
        (activity as? MainActivity)?.mobileAuthCoordinator?.hostFragment = this
        webView.setDownloadListener(DownloadStartListener(this))
        webView.setOnLongClickListener(ImageLongClickListener(this, settings))
    }

    /** After a renderer loss: a new WebView in the dead one's place, wired up, and the chat loaded again. */
    fun recreateWebView() {
        val binding = binding ?: return
        val context = context ?: return
        val webView = WebView(context)
        // The same id as the inflated WebView, so lookups by R.id.web_view find the new one.
        webView.id = R.id.web_view
        // Index 0 puts it beneath any other child of the container, so views added after it stay
        // on top.
        binding.webViewContainer.addView(webView, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        binding.webView = webView
        // Cleared before setUpWebView, because refreshConfig, getCurrentUrl and postWebMessage do
        // nothing while it is set.
        webViewDetached = false
        setUpWebView(webView)
        applyTheme(isDarkTheme())
        retryLoad()
    }

    // ---- Loading, splash and error view ----

    /** The saved chat URL of the environment, when it is on a known site and has not failed. */
    fun resolveChatUrl(): String? {
        // A saved URL that failed during this session, or that is no longer under a site of the
        // config, gives null just as a missing one does.
        val saved = prefs.getString(PrefKeys.chatUrlKey(environment), null) ?: return null
        return if (isKnownChatUrl(saved) && saved !in failedChatUrls) saved else null
    }

    /** The chat URL is on one of the config's web sites. */
    fun isKnownChatUrl(url: String): Boolean = webSites().any { url.startsWith(it.url) }

    /**
     * Elements of config.webSites that are not ServiceSite are skipped; isKnownChatUrl above is a
     * plain prefix test against each site's url, so any path under a site counts.
     */
    private fun webSites(): List<ServiceSite> = (config.webSites as Iterable<*>).filterIsInstance<ServiceSite>()

    /** Reloads the config, then the chat URL or else the first healthy site. */
    fun refreshChatConfig() {
        // Kept in checkJob; cancelling the scope in onDestroyView stops it partway.
        checkJob = coroutineScope.launch {
            refreshConfig()
            val url = chatUrl
            // With no chat URL, PollJob mode 0 runs inline in this coroutine rather than as a new
            // job.
            if (url != null) loadChatUrl(url) else PollJob(this@BaiChatFragment, null, 0).invoke(this)
        }
    }

    /**
     * Loads the config again (PollJob mode 1); a WebView with nothing loaded tries again. The sign-in bridge is
     * registered again, so that the new config's origins are the ones allowed.
     */
    suspend fun refreshConfig() {
        // Awaited here, so the re-registration below sees the new config.
        PollJob(this, null, 1).invoke(coroutineScope)
        // Skipped while the WebView is destroyed; recreateWebView registers the bridge anew
        // through setUpWebView.
        binding?.webView?.let { if (!webViewDetached) registerAuthBridge(it) }
    }

    /** The first healthy web site by priority; sites whose pages failed come last. Null when none answers. */
    suspend fun findChatEndpoint(): ServiceSite? {
        // Sort keys: first, whether any failed URL starts with the site's url (false before true);
        // second, ascending priority. Example: with A at priority 2 and B at priority 1 holding a
        // failed page, A is tried before B; with no failures, B comes first.
        val sites = webSites().sortedWith(compareBy({ site -> failedChatUrls.any { it.startsWith(site.url) } }, { it.priority }))
        for (site in sites) {
            // Sites are asked one at a time in that order, each awaited, until one returns true.
            if (servicesClient.fetchData(site)) {
                // A site that answers is forgiven: its failed URLs are dropped, so resolveChatUrl
                // and retryLoad may use them again.
                failedChatUrls.removeAll { it.startsWith(site.url) }
                return site
            }
        }
        // Also null when the config has no sites at all.
        return null
    }

    fun loadChatUrl(url: String) {
        val binding = binding ?: return
        // The flags start over before loadUrl, so the callbacks of this load are not judged by the
        // last load's error.
        pageFinished = false
        pendingError = false
        errorShown = false
        showLoading()
        binding.webView.loadUrl(url)
    }

    /** No site answered: the error view, at once or when the splash ends. */
    fun finishLoading() {
        // While the splash still runs only the flag is set, and the error view waits for the
        // splash to end.
        pendingError = true
        if (chatLoaded) showErrorState()
    }

    /** Retry: the chat URL when it is still good, else the first healthy site. */
    fun retryLoad() {
        val binding = binding ?: return
        // Clears a waiting error and the offline banner, since a new attempt starts.
        pendingError = false
        binding.errorBanner.visibility = View.GONE
        showLoading()
        // The previous search is cancelled, so two searches never race to load a site.
        reloadJob?.cancel()
        reloadJob = null
        val url = chatUrl
        // Example: a saved URL under a config site that has not failed loads directly; one that
        // failed goes to the PollJob mode 2 search.
        if (url != null && isKnownChatUrl(url) && url !in failedChatUrls) {
            loadChatUrl(url)
        } else {
            reloadJob = coroutineScope.launch(block = PollJob(this, null, 2))
        }
    }

    private fun showLoading() {
        val binding = binding ?: return
        // Stays true until the page is drawn or the error view shows; while it is true,
        // showChatView keeps the progress view up.
        loadingVisible = true
        binding.errorState.visibility = View.GONE
        binding.progressView.visibility = View.VISIBLE
    }

    /** Ends the splash once it is over; hides the loading indicator once the page has rendered. */
    fun showChatView() {
        val binding = binding ?: return
        // Nothing changes while the splash runs; the page stays hidden behind it.
        if (!chatLoaded) return
        binding.splash.visibility = View.GONE
        binding.errorState.visibility = View.GONE
        binding.webView.visibility = View.VISIBLE
        if (!loadingVisible) binding.progressView.visibility = View.GONE
    }

    fun showErrorState() {
        val binding = binding ?: return
        errorShown = true
        // Loading ends here, so a later showChatView hides the progress view.
        loadingVisible = false
        binding.splash.visibility = View.GONE
        binding.progressView.visibility = View.GONE
        binding.errorState.visibility = View.VISIBLE
    }

    fun hideErrorBanner() {
        binding?.errorBanner?.visibility = View.GONE
    }

    override fun onOnline() {
        hideErrorBanner()
        val binding = binding ?: return
        // Retries only when something failed or nothing is loaded: a waiting error, the error
        // view, or a WebView whose url is null or blank. A page already shown is left alone.
        if (pendingError || binding.errorState.visibility == View.VISIBLE || binding.webView.url.isNullOrBlank()) {
            retryLoad()
        }
    }

    override fun onOffline() {
        val binding = binding ?: return
        binding.errorBanner.visibility = View.VISIBLE
        // A load under way will fail: the splash then ends in the error view.
        if (loadingVisible) pendingError = true
    }

    /** Back: closes the page's dialog, else goes back in the page history. False when there is nothing to do. */
    fun handleBack(): Boolean {
        val webView = binding?.webView ?: return false
        if (dialogOpen) {
            // The page's dialogs close on Escape.
            webView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE))
            webView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE))
            return true
        }
        if (webView.canGoBack()) {
            // From the error view the previous page is a new load: the view gives way to it once it is drawn.
            if (binding?.errorState?.visibility == View.VISIBLE) {
                pageFinished = false
                pendingError = false
                showLoading()
            }
            webView.goBack()
            return true
        }
        // False lets the caller fall back to its own Back handling.
        return false
    }

    // ---- Theme and language ----

    /** theme_mode 1 is dark, 2 follows the system, anything else is light. */
    fun isDarkTheme(): Boolean {
        // An unset mode reads as 0, which is light.
        val mode = prefs.getInt("theme_mode", 0)
        return mode == 1 || (mode == 2 && (resources.configuration.uiMode and 48) == 32)
    }

    /** Colours the tab for dark or light and tells the page (window.onAppThemeChanged). */
    fun applyTheme(isDark: Boolean) {
        val binding = binding ?: return
        // A copy, so the fragment's own resources keep their configuration.
        val configuration = Configuration(resources.configuration)
        // -49 is the bitwise complement of 48, so the bits that isDarkTheme tests are cleared and
        // then set to 32 for dark or 16 for light, whatever the system mode is.
        configuration.uiMode = (configuration.uiMode and -49) or (if (isDark) 32 else 16)
        // Colours come from a context built for that mode, so the dark or light variants of the
        // resources are picked.
        val themed = requireContext().createConfigurationContext(configuration)
        val background = themed.getColor(R.color.app_background)
        binding.root.setBackgroundColor(background)
        binding.webView.setBackgroundColor(background)
        binding.errorState.setBackgroundColor(background)
        binding.splash.setBackgroundColor(themed.getColor(R.color.splash_background))
        binding.tvErrorTitle.setTextColor(themed.getColor(R.color.app_text_primary))
        binding.tvErrorMessage.setTextColor(themed.getColor(R.color.app_text_secondary))
        val webView = binding.webView
        // Only the latest theme push runs; the WebView is captured now, so the push goes to the
        // view styled here.
        themeJob?.cancel()
        themeJob = coroutineScope.launch { syncWebTheme(webView, isDark) }
    }

    /** Layout direction and texts in the app language. */
    fun applyLocaleLayout() {
        val binding = binding ?: return
        // Both languages shown are left to right, so with them this is always LTR.
        binding.root.layoutDirection = if (language.isRtl()) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        binding.tvErrorTitle.text = getLocalizedString(R.string.chat_error_title)
        binding.tvErrorMessage.text = getLocalizedString(R.string.chat_error_message)
        binding.btnRetry.text = getLocalizedString(R.string.chat_retry)
        binding.btnShowServices.text = getLocalizedString(R.string.chat_show_services)
        binding.btnBack.text = getLocalizedString(R.string.chat_back)
        binding.errorBanner.text = getLocalizedString(R.string.chat_offline)
    }

    fun getLocalizedString(resId: Int, vararg args: Any?): String {
        // Strings come from a context built with the app language, so they follow the app's choice
        // rather than the device locale.
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(language.locale)
        val resources = requireContext().createConfigurationContext(configuration).resources
        // With no args plain getString is used, so a literal % in a string is never read as a
        // format.
        return if (args.isEmpty()) resources.getString(resId) else resources.getString(resId, *args)
    }

    // ---- The page ----

    /** The page is on one of the config's web sites. */
    fun isAllowedHost(): Boolean {
        // Only hosts are compared, not scheme, port or path: a page on a config site's host
        // matches, while no page or a page on any other host gives false.
        val host = UrlUtils.parse(binding?.webView?.url)?.host ?: return false
        return webSites().any { UrlUtils.parse(it.url)?.host == host }
    }

    /** The origin of the page, or null. */
    fun getCurrentUrl(): String? {
        if (webViewDetached) return null
        return UrlUtils.originOf(binding?.webView?.url)
    }

    fun postWebMessage(message: String, origin: String) {
        val webView = binding?.webView ?: return
        if (webViewDetached) return
        // The message reaches the page only when its origin matches origin.
        WebViewCompat.postWebMessage(webView, WebMessageCompat(message), Uri.parse(origin))
    }

    /** Throws when no app takes the link. */
    fun openExternalUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun showExternalAppDialog(webView: WebView) {
        // Not cancelable, so the dialog ends only through one of its two buttons, each given the
        // WebView.
        AlertDialog.Builder(requireContext())
            .setTitle(getLocalizedString(R.string.dialog_external_app_title))
            .setMessage(getLocalizedString(R.string.dialog_external_app_message))
            .setPositiveButton(getLocalizedString(R.string.dialog_external_app_positive_button), PlayStoreConfirmListener(webView, this))
            .setNegativeButton(getLocalizedString(R.string.dialog_external_app_negative_button), DialogCancelListener(webView, this))
            .setCancelable(false)
            .create()
            .show()
    }

    /**
     * Origins of the config's sites: duplicates collapse and sites without an origin drop out.
     * When the set is empty, neither message channel is registered.
     */
    private fun siteOrigins(): Set<String> = webSites().mapNotNullTo(LinkedHashSet()) { UrlUtils.originOf(it.url) }

    /** The page's sign-in channel (BaiExternalAuth), for the config's sites; where the WebView has message listeners. */
    fun registerAuthBridge(webView: WebView) {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) return
        // The old listener is removed first, so registering again with a new origin set replaces
        // it instead of clashing with a name already in use.
        WebViewCompat.removeWebMessageListener(webView, "BaiExternalAuth")
        val origins = siteOrigins()
        // With no origins the channel stays removed.
        if (origins.isEmpty()) return
        // Only frames whose origin is in origins can post to this channel.
        WebViewCompat.addWebMessageListener(webView, "BaiExternalAuth", origins) { _, message, sourceOrigin, isMainFrame, _ ->
            onAuthStartMessage(message.data, sourceOrigin.toString(), isMainFrame)
        }
    }

    fun removeAuthBridge(webView: WebView) {
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            WebViewCompat.removeWebMessageListener(webView, "BaiExternalAuth")
        }
    }

    /**
     * The page asks for Google sign-in: {"type":"external_auth_start","provider":"google","requestId",
     * "clientCredential"} from the main frame of the page now shown. The flow runs in the auth handler's scope.
     */
    fun onAuthStartMessage(message: String?, sourceOrigin: String?, isMainFrame: Boolean) {
        // Only the main frame counts, so embedded frames cannot start a sign-in.
        if (!isMainFrame || message == null) return
        val webView = binding?.webView ?: return
        val origin = getCurrentUrl() ?: return
        // The sender must be the page now shown: its normalized origin must equal the current
        // page's origin, so a message from a page since navigated away is dropped.
        if (UrlUtils.normalizeOrigin(sourceOrigin) != origin) return
        val json = try {
            JSONObject(message)
        } catch (e: JSONException) {
            return
        }
        // Example: {"type":"external_auth_start","provider":"google","requestId":"r1"} passes; any
        // other type or provider is ignored, and so is text that does not parse.
        if (json.optString("type") != "external_auth_start" || json.optString("provider") != "google") return
        val requestId = json.optString("requestId")
        // optString gives "" for a missing key, so a missing requestId is refused while a missing
        // clientCredential is passed on as "".
        if (requestId.isBlank()) return
        val clientCredential = json.optString("clientCredential")
        val entryUrl = webView.url ?: return
        val authHandler = (activity as? MainActivity)?.mobileAuthCoordinator ?: return
        authHandler.hostFragment = this
        // A flow already running is cancelled first, so only one sign-in runs at a time.
        authHandler.authJob?.cancel()
        // Captured now, so a later environment switch does not change the flow already launched.
        val environment = environment
        // Runs in the handler's scope rather than the view's, so onDestroyView does not stop it.
        authHandler.authJob = authHandler.scope.launch {
            authHandler.startExternalAuth(environment, clientCredential, origin, entryUrl, requestId)
        }
    }

    /** The page's image channel (BaiImageSave): a copied image arrives as bytes. */
    private fun addImageSaveBridge(webView: WebView) {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) return
        val origins = siteOrigins()
        if (origins.isEmpty()) return
        // Only ArrayBuffer messages are handled; string messages on this channel are dropped.
        WebViewCompat.addWebMessageListener(webView, "BaiImageSave", origins) { _, message, _, _, _ ->
            if (message.type == WebMessageCompat.TYPE_ARRAY_BUFFER) onImageSaveMessage(message.arrayBuffer)
        }
    }

    fun onImageSaveMessage(bytes: ByteArray) {
        // The current page must also be on a config site's host.
        if (!isAllowedHost()) {
            Log.w("BaiChatFragment", "ignore clipboard image from untrusted page")
            hideDownloadProgress()
            return
        }
        // The type is guessed from the leading bytes; a non-image or unknown result falls back to
        // image/png. Example: image/jpeg gets .jpg, while any image type not listed keeps its mime
        // type but gets .png.
        val mimeType = URLConnection.guessContentTypeFromStream(bytes.inputStream())?.takeIf { it.startsWith("image/") } ?: "image/png"
        val extension = when (mimeType) {
            "image/jpeg" -> "jpg"
            "image/gif" -> "gif"
            "image/webp" -> "webp"
            else -> "png"
        }
        // Named with the current time in ms; on older devices uniqueFile settles any clash.
        saveWithPermission(PendingClipboardImage(null, bytes, "BAI-image-${System.currentTimeMillis()}.$extension", mimeType, 1))
    }

    // ---- File chooser ----

    fun onFileChooserResult(uris: Array<Uri>?) {
        // Null means cancelled; the callback is cleared so it is never answered twice.
        filePathCallback?.onReceiveValue(uris)
        filePathCallback = null
    }

    // ---- Downloads and saves ----

    /** blob: and data: links are read by the page and come back through WebBridge; http(s) goes to DownloadManager. */
    fun handleDownload(download: PendingDownload) {
        val url = download.url
        // DownloadManager cannot reach blob: or data: links, which only the page holds, so the
        // page's own script fetches the data.
        if (url.startsWith("blob:") || url.startsWith("data:")) {
            // saveToDownloads picks which WebBridge method the script calls back.
            val method = if (download.saveToDownloads) "saveBlobDownloadToDownloads" else "saveBlobDownload"
            // The script prefers a name the page stored under this URL in
            // window.__baiBlobDownloadNames; this guess is the fallback.
            val fallbackName = URLUtil.guessFileName(url, download.contentDisposition, download.mimeType)
            // JSONObject.quote turns each value into a quoted string literal with quotes and
            // backslashes escaped, so they stay inside it. Blobs over 104857600 bytes (100 MiB)
            // are refused with "too_large", and fetch or read errors report "failed".
            binding?.webView?.evaluateJavascript(
                "(function() {\n" +
                    "    const url = " + JSONObject.quote(url) + ";\n" +
                    "    const names = window.__baiBlobDownloadNames || {};\n" +
                    "    const fileName = names[url] || " + JSONObject.quote(fallbackName) + ";\n" +
                    "    fetch(url).then(function(response) {\n" +
                    "        return response.blob();\n" +
                    "    }).then(function(blob) {\n" +
                    "        if (blob.size > 104857600) {\n" +
                    "            WebBridge.onBlobDownloadError(\"too_large\");\n" +
                    "            return;\n" +
                    "        }\n" +
                    "        const reader = new FileReader();\n" +
                    "        reader.onloadend = function() {\n" +
                    "            WebBridge." + method + "(String(reader.result || \"\"), fileName, blob.type || " + JSONObject.quote(download.mimeType) + ");\n" +
                    "        };\n" +
                    "        reader.onerror = function() {\n" +
                    "            WebBridge.onBlobDownloadError(\"failed\");\n" +
                    "        };\n" +
                    "        reader.readAsDataURL(blob);\n" +
                    "    }).catch(function() {\n" +
                    "        WebBridge.onBlobDownloadError(\"failed\");\n" +
                    "    });\n" +
                    "})();", null
            )
            return
        }
        // Below API 29, without the permission the download waits in pendingDownload while the
        // permission is requested.
        if (needsStoragePermission()) {
            pendingDownload = download
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }
        startDownload(download)
    }

    /**
     * From API 29 this is always false, so the permission is never asked there.
     */
    private fun needsStoragePermission(): Boolean = Build.VERSION.SDK_INT < 29 &&
        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED

    /** Enqueues the download and polls it until it ends; a toast tells the outcome. */
    fun startDownload(download: PendingDownload) {
        val context = context ?: return
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The same name serves as the title and the file name in Downloads.
        val fileName = URLUtil.guessFileName(download.url, download.contentDisposition, download.mimeType)
        val id = try {
            val request = DownloadManager.Request(Uri.parse(download.url))
            if (download.mimeType.isNotBlank()) request.setMimeType(download.mimeType)
            // The user agent and the site's cookies go along, so the server sees the same session
            // as the page.
            if (download.userAgent.isNotBlank()) request.addRequestHeader("User-Agent", download.userAgent)
            CookieManager.getInstance().getCookie(download.url)?.let { request.addRequestHeader("Cookie", it) }
            request.setTitle(fileName)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            manager.enqueue(request)
        } catch (e: Exception) {
            // Building or enqueuing the request can throw; the overlay is then hidden and a
            // failure toast shown, and nothing is polled.
            Log.e("BaiChatFragment", "download failed", e)
            hideDownloadProgress()
            showToast(R.string.download_failed)
            return
        }
        // Image saves and plain downloads end with different toasts.
        val message = if (download.saveToDownloads) R.string.image_saved else R.string.download_saved
        // Polled in coroutineScope, so polling stops when the view is destroyed.
        coroutineScope.launch { pollDownloadStatus(this@BaiChatFragment, message, manager, id) }
    }

    /** Saves a copied image to the gallery, asking for the storage permission first below API 29. */
    fun saveWithPermission(image: PendingClipboardImage) {
        if (needsStoragePermission()) {
            pendingImageSave = image
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }
        startImageSave(image)
    }

    fun startImageSave(image: PendingClipboardImage) {
        coroutineScope.launch(block = ImageSaveJob(this, image))
    }

    /**
     * Writes the image (its bytes, or its data URL decoded) into the gallery: a pending MediaStore entry from
     * API 29, else a new file in the public Pictures folder that the media scanner then adds. True when saved.
     */
    suspend fun writeDataUrlToStream(image: PendingClipboardImage, context: Context): Boolean {
        val bytes = image.bytes
        val dataUrl = image.dataUrl
        val commaIndex = dataUrl?.indexOf(',') ?: -1
        // Needs raw bytes, or a data: URL with a header before its comma. Example:
        // "data:image/png;base64,AAAA" has its comma at 21 and passes, "data:,x" has it at 5 and
        // passes, and text without a comma gives false.
        if (bytes == null && (dataUrl == null || !dataUrl.startsWith("data:") || commaIndex <= 0)) return false
        // When both are present, the bytes are used instead of the data URL.
        val write = { out: OutputStream -> if (bytes != null) out.write(bytes) else writeDataUrlToStream(dataUrl!!, commaIndex, out) }
        if (Build.VERSION.SDK_INT >= 29) {
            val resolver = context.contentResolver
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, image.fileName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, image.mimeType)
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            // IS_PENDING 1 hides the entry from other apps until the write ends; setting it to 0
            // publishes it.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            return try {
                (resolver.openOutputStream(uri) ?: throw IllegalStateException("Unable to open image destination")).use(write)
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
                true
            } catch (e: Exception) {
                // A failed write deletes the half-made entry, so no empty picture is left behind.
                resolver.delete(uri, null, null)
                Log.e("BaiChatFragment", "saveImageWithMediaStore failed", e)
                false
            }
        }
        val file: File
        try {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            if (!dir.exists() && !dir.mkdirs()) return false
            // uniqueFile keeps an existing picture from being overwritten.
            file = uniqueFile(dir, image.fileName)
            FileOutputStream(file).use(write)
        } catch (e: Exception) {
            Log.e("BaiChatFragment", "saveImageToLegacyPictures failed", e)
            return false
        }
        // Suspends until MediaScanListener resumes the continuation; its value is the result.
        return suspendCancellableCoroutine { continuation ->
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf(image.mimeType), MediaScanListener.of(continuation))
        }
    }

    fun showSaveProgress() {
        binding?.saveProgress?.visibility = View.VISIBLE
    }

    /** Shows the save overlay: FlowContinuation's modes 1 and 2 call showSaveProgress under this name. */
    fun hideSaveProgress() = showSaveProgress()

    fun hideDownloadProgress() {
        binding?.saveProgress?.visibility = View.GONE
    }

    fun onDownloadFinished() = hideDownloadProgress()

    fun showToast(resId: Int) {
        val context = context ?: return
        Toast.makeText(context, getLocalizedString(resId), Toast.LENGTH_SHORT).show()
    }

    fun showMessage(resId: Int) = showToast(resId)

    // ---- WebBridge tasks (JsBridge launches them on the main thread) ----

    /** A copied image as a data URL (SaveBlobCoroutine variant 0; its fields hold the mime type and the name swapped). */
    fun saveClipboardImageTask(dataUrl: String?, mimeType: String?, fileName: String?) {
        SaveBlobCoroutine(this, dataUrl, mimeType, fileName, null, 0).invoke(null, null)
    }

    /** 0 hides the save overlay, 1 shows it, 2 shows it for at most 120 s (FlowContinuation). */
    fun progressTask(mode: Int) {
        FlowContinuation(this, null, mode).invoke(null, null)
    }

    fun blobErrorTask(reason: String?) {
        LanguageLoadContinuation(this, reason, null, 0).invoke(null, null)
    }

    fun themeModeTask(dark: Boolean) {
        ThemeModeCoroutine(this, dark, null).invoke(null, null)
    }

    fun languageTask(tag: String?) {
        LanguageLoadContinuation(this, tag, null, 1).invoke(null, null)
    }

    companion object {
        private const val MAX_FILE_NAME = 120

        /** Same URI: scheme and host compared without case, a trailing slash of the path ignored. */
        @JvmStatic
        fun isSameUri(first: String?, second: String?): Boolean {
            // Null on either side is never the same, not even null with null.
            if (first == null || second == null) return false
            val a = Uri.parse(first)
            val b = Uri.parse(second)
            // Opaque URIs have no host or path to compare, so only an exact string match counts.
            if (a.isOpaque || b.isOpaque) return first == second
            // Example: HTTPS vs https, a host differing only in case, and path /a/ vs /a all count
            // as equal; a differing port, query or fragment does not.
            return a.scheme.equals(b.scheme, ignoreCase = true) && a.host.equals(b.host, ignoreCase = true) &&
                a.port == b.port && a.path.orEmpty().trimEnd('/') == b.path.orEmpty().trimEnd('/') &&
                a.query == b.query && a.fragment == b.fragment
        }

        /**
         * While the loading indicator is up: asks the WebView to report when the page is drawn (PageReadyCallback),
         * and shows the error view if that does not happen within 15 s (PollJob mode 4).
         */
        @JvmStatic
        fun startLoadingTimeout(view: WebView, fragment: BaiChatFragment) {
            // Ignored for a WebView no longer bound, or once loading has ended.
            if (view !== fragment.binding?.webView || !fragment.loadingVisible) return
            // The callback fires once the content as of this call is drawn; nanoTime only serves
            // as its request id.
            view.postVisualStateCallback(System.nanoTime(), PageReadyCallback(view, fragment))
            // One timeout at a time: the previous one is cancelled.
            fragment.spinnerJob?.cancel()
            fragment.spinnerJob = fragment.coroutineScope.launch(block = PollJob(fragment, null, 4))
        }

        /**
         * The main frame of the fragment's WebView failed: the load counts as failed, messaging stops, the URL is
         * remembered as failed, and the error view shows (once the splash is over).
         */
        @JvmStatic
        fun onPageFinished(fragment: BaiChatFragment, view: WebView, failingUrl: String) {
            // Errors from a WebView no longer bound are ignored.
            if (view !== fragment.binding?.webView) return
            fragment.pageFinished = true
            fragment.postMessageEnabled = false
            fragment.spinnerJob?.cancel()
            fragment.spinnerJob = null
            // Only URLs on a known site are remembered, so resolveChatUrl and retryLoad skip them
            // and findChatEndpoint tries their site last.
            if (fragment.isKnownChatUrl(failingUrl)) fragment.failedChatUrls.add(failingUrl)
            fragment.finishLoading()
        }

        /**
         * Takes the BaiImageSave channel off a WebView that is going away (the renderer-gone teardown calls it
         * under this name).
         */
        @JvmStatic
        fun registerImageSaveBridge(view: WebView) {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                WebViewCompat.removeWebMessageListener(view, "BaiImageSave")
            }
        }

        /** A name safe for Downloads and the gallery: no path, control or reserved characters, at most 120 chars. */
        @JvmStatic
        fun sanitizeFileName(name: String): String {
            // Example: "dir/a:b?.txt" becomes "a_b_.txt", and ".." trims to empty and becomes
            // "download".
            val cleaned = name.substringAfterLast('/').substringAfterLast('\\')
                .replace(Regex("[\\x00-\\x1f\\x7f:*?\"<>|]"), "_").trim().trim('.')
            if (cleaned.isBlank()) return "download"
            if (cleaned.length <= MAX_FILE_NAME) return cleaned
            val dot = cleaned.lastIndexOf('.')
            // An extension of at most 16 characters, dot included, survives the cut. Example: a
            // 200-character name ending in ".jpeg" keeps its first 115 characters plus ".jpeg",
            // 120 in all.
            val extension = if (dot > 0 && cleaned.length - dot <= 16) cleaned.substring(dot) else ""
            return cleaned.take(MAX_FILE_NAME - extension.length) + extension
        }

        /** An image by its mime type, or by the type its file name or URL suggests. */
        @JvmStatic
        fun isImageDownload(mimeType: String, fileName: String, url: String): Boolean {
            if (mimeType.startsWith("image/", ignoreCase = true)) return true
            // The file name's guess comes first, then the URL's.
            val guessed = MimeTypeGuesser.GUESS_CONTENT_TYPE.invoke(fileName) as String?
                ?: MimeTypeGuesser.GUESS_CONTENT_TYPE.invoke(url) as String?
            return guessed?.startsWith("image/") == true
        }

        /** name, or "name (n).ext" with the first n for which no file exists in dir. */
        @JvmStatic
        fun uniqueFile(dir: File, name: String): File {
            var file = File(dir, name)
            // With dot > 0, a name such as ".env" keeps its leading dot as part of the base.
            val dot = name.lastIndexOf('.')
            val base = if (dot > 0) name.substring(0, dot) else name
            val extension = if (dot > 0) name.substring(dot) else ""
            var n = 1
            // Example: when photo.png exists, "photo (1).png" is tried next, then "photo (2).png".
            while (file.exists()) {
                file = File(dir, "$base ($n)$extension")
                n++
            }
            return file
        }

        /**
         * Writes the payload after the comma: Base64-decoded when the header ends in ";base64", else with its
         * %XX escapes decoded.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun writeDataUrlToStream(dataUrl: String, commaIndex: Int, out: OutputStream) {
            val end = dataUrl.length
            if (dataUrl.substring(0, commaIndex).endsWith(";base64", ignoreCase = true)) {
                // In pieces of whole 4-character groups, so a 100 MiB payload is never copied at once.
                var start = commaIndex + 1
                while (start < end) {
                    // 65536 is a multiple of 4, so every piece but the last holds whole groups and
                    // decodes alone. Example: 150000 characters are written as 65536, 65536 and
                    // 18928.
                    val stop = minOf(end, start + 65536)
                    out.write(Base64.decode(dataUrl.substring(start, stop), Base64.DEFAULT))
                    start = stop
                }
                out.flush()
                return
            }
            val buffered = BufferedOutputStream(out)
            // Otherwise, runs between % signs are written as UTF-8, and each valid %XX is written
            // as one byte.
            var index = commaIndex + 1
            while (index < end) {
                val percent = dataUrl.indexOf('%', index)
                val runEnd = if (percent < 0) end else percent
                if (runEnd > index) buffered.write(dataUrl.substring(index, runEnd).toByteArray(Charsets.UTF_8))
                if (percent < 0) break
                // Example: "a%41b" writes a, the byte 0x41, then b. A % without two hex digits
                // after it, as in "%4" at the end or "%zz", is written as a literal %, and
                // scanning resumes right after it.
                val high = if (percent + 2 < end) Character.digit(dataUrl[percent + 1], 16) else -1
                val low = if (high >= 0) Character.digit(dataUrl[percent + 2], 16) else -1
                if (low >= 0) {
                    buffered.write(high * 16 + low)
                    index = percent + 3
                } else {
                    buffered.write('%'.code)
                    index = percent + 1
                }
            }
            buffered.flush()
        }

        /** Only images are accepted (image/… types or image file extensions) and the photo picker is there. */
        @JvmStatic
        fun isImageOnlyChooser(fragment: BaiChatFragment, params: WebChromeClient.FileChooserParams?): Boolean {
            val types = params?.acceptTypes.orEmpty().flatMap { it.split(',') }.map { it.trim() }.filter { it.isNotEmpty() }
            if (types.isEmpty()) return false
            // An extension counts when the guess for "file" plus it, such as "file.png", is an
            // image type.
            val allImages = types.all { type ->
                type.startsWith("image/", ignoreCase = true) ||
                    (type.startsWith(".") && (MimeTypeGuesser.GUESS_CONTENT_TYPE.invoke("file$type") as String?)?.startsWith("image/") == true)
            }
            // An empty accept list gave false above; the photo picker must also be available.
            return allImages && ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(fragment.requireContext())
        }

        // Java entry points of the suspend members.

        @JvmStatic
        fun refreshConfig(fragment: BaiChatFragment, continuation: Continuation<Unit>): Any? =
            suspend { fragment.refreshConfig() }.startCoroutineUninterceptedOrReturn(continuation)

        /**
         * Each entry point returns COROUTINE_SUSPENDED while the call is suspended, or else the
         * call's value; a suspended call later delivers its value through the continuation.
         */
        @JvmStatic
        fun findChatEndpoint(fragment: BaiChatFragment, continuation: Continuation<ServiceSite?>): Any? =
            suspend { fragment.findChatEndpoint() }.startCoroutineUninterceptedOrReturn(continuation)

        /**
         * image and context arrive untyped and are cast inside the call, so a wrong type fails it
         * with ClassCastException.
         */
        @JvmStatic
        fun saveFile(fragment: BaiChatFragment, image: Any?, context: Any?, flags: Int, continuation: Continuation<Boolean>): Any? =
            suspend { fragment.writeDataUrlToStream(image as PendingClipboardImage, context as Context) }
                .startCoroutineUninterceptedOrReturn(continuation)
    }
}
