/*
 * Hosts the two-tab chat screen: a ViewPager2 with swiping disabled holds the bai page at index 0
 * and the service page at index 1, and selectTab and updateTabSelection keep the bottom bar's tabs
 * in step with it. onCreate binds the layout, applies the stored theme and language, seeds the
 * network baseline and registers the listeners that onDestroy removes again. Connectivity changes
 * go through updateNetworkState, which bumps networkVersion and posts a MainActionRunnable.
 * updateFragmentVisibility tells each tagged StatusListener fragment about a state at most once
 * per network version. Intents carrying an OAuth callback URI are parsed and handed to the
 * ExternalAuthHandler, which launches the token refresh on its scope.
 */
package com.lorvito.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import androidx.core.content.ContextCompat;

import databinding.ActivityMainBinding;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.internal.ContextScope;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;

import kotlin.text.StringsKt;

import app.chat.ui.ActivityUiCallbacks;
import app.chat.ui.AppLanguage;
import app.chat.ui.BaiChatFragment;
import app.chat.ui.ChatPagerAdapter;
import app.chat.ui.ExternalAuthHandler;
import app.chat.ui.MainActionRunnable;
import app.chat.ui.MainBackCallback;
import app.chat.ui.MainLayoutListener;
import app.chat.ui.MobileAuthApi;
import app.chat.ui.NetworkStateCallback;
import app.chat.ui.PendingAuthStore;
import app.chat.ui.StatusListener;
import app.chat.ui.TabClickListener;
import app.chat.ui.TabPageCallback;
import app.chat.ui.TokenRefreshContinuation;

import util.PrefKeys;
import util.UrlUtils;

import service.ChatFragment;

public final class MainActivity extends AppCompatActivity {
    /** Read by the tab, action and UI callbacks; it carries no state. */
    public static final int Companion = 0, COMPANION = 0;
    public ActivityMainBinding binding;
    public final ContextScope coroutineScope;
    public ConnectivityManager connectivityManager;
    public Network currentNetwork;
    public int currentTabId;
    public ViewPager2.OnPageChangeCallback pageChangeCallback;
    public ExternalAuthHandler mobileAuthCoordinator;
    public boolean isOnline;
    /**
     * Counts offline-to-online transitions and switches between online networks.
     * updateFragmentVisibility compares it with fragmentVisibilityTime to tell whether a fragment
     * has already heard about the current network.
     */
    public long networkVersion = 0;
    /**
     * Keyed by fragment tag: the online state last recorded for that fragment.
     */
    public final LinkedHashMap<String, Boolean> fragmentVisibility = new LinkedHashMap<>();
    /**
     * Keyed by fragment tag: the networkVersion at the time that fragment's state was last
     * recorded.
     */
    public final LinkedHashMap<String, Long> fragmentVisibilityTime = new LinkedHashMap<>();
    public NetworkStateCallback networkCallback;
    public MainLayoutListener layoutListener;

    public MainActivity() {
        // SupervisorJob keeps one failed child from cancelling the others, and the immediate main
        // dispatcher runs work at once when the caller is already on the main thread.
        this.coroutineScope = new ContextScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain().getImmediate()));
        this.currentTabId = R.id.tab_service;
    }

    /**
     * Compares current connectivity with isOnline and currentNetwork. Going from offline to
     * online, or moving to another online network, bumps networkVersion and posts
     * MainActionRunnable mode 0; going offline posts mode 1; any other case does nothing. Example:
     * online on network A and now online on B gives networkChanged true, so networkVersion goes
     * from 3 to 4 and mode 0 runs.
     */
    public static final void updateNetworkState(MainActivity mainActivity) {
        ConnectivityManager connectivityManager = mainActivity.connectivityManager;
        if (connectivityManager != null) {
            boolean wasOnline = mainActivity.isOnline;
            boolean hasInternetCapability = hasInternetCapability(connectivityManager);
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (!hasInternetCapability) {
                // currentNetwork is stored as null whenever there is no usable internet, so two
                // offline states compare equal.
                activeNetwork = null;
            }
            boolean networkChanged = wasOnline && hasInternetCapability
                    && !Objects.equals(mainActivity.currentNetwork, activeNetwork);
            mainActivity.isOnline = hasInternetCapability;
            mainActivity.currentNetwork = activeNetwork;
            if ((!wasOnline && hasInternetCapability) || networkChanged) {
                mainActivity.networkVersion++;
                MainActionRunnable mainActionRunnable = new MainActionRunnable(mainActivity, 0);
                mainActivity.runOnUiThread(mainActionRunnable);
            } else {
                if (!wasOnline || hasInternetCapability) {
                    return;
                }
                MainActionRunnable mainActionRunnable2 = new MainActionRunnable(mainActivity, 1);
                mainActivity.runOnUiThread(mainActionRunnable2);
            }
        }
    }

    /**
     * Returns true only when the active network reports capability 12 (internet) and 16
     * (validated), so a connected network whose internet access is not validated counts as
     * offline.
     */
    public static boolean hasInternetCapability(ConnectivityManager connectivityManager) {
        NetworkCapabilities networkCapabilities;
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork != null
                && (networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork))
                        != null) {
            return networkCapabilities.hasCapability(12)
                    && networkCapabilities.hasCapability(16);
        }
        return false;
    }

    /**
     * Fragments without a tag are skipped inside updateFragmentVisibility, so only tagged
     * StatusListener fragments are notified.
     */
    public final void dispatchFragmentVisibility() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StatusListener) {
                updateFragmentVisibility(fragment, fragment.getTag());
            }
        }
    }

    /**
     * Calls onOnline or onOffline and keeps a record per tag. A first report while offline is
     * delivered. A first report while online is only recorded.
     */
    public final void updateFragmentVisibility(Fragment fragment, String str) {
        Boolean boolValueOf;
        if (str != null) {
            Boolean bool = this.fragmentVisibility.get(str);
            Long l = this.fragmentVisibilityTime.get(str);
            // When the state matches the record, an offline state is not repeated, and an online
            // state is repeated only if networkVersion has moved on. Example: recorded true at
            // version 1, then a network switch makes the version 2; since 1 ≠ 2, onOnline is sent
            // again.
            if (Objects.equals(bool, Boolean.valueOf(this.isOnline))) {
                if (!this.isOnline) {
                    return;
                }
                long j = this.networkVersion;
                if (l != null && l.longValue() == j) {
                    return;
                }
            }
            if (bool != null || !this.isOnline) {
                // A fragment that is not a StatusListener gets no call and no record, so it is
                // checked again on the next dispatch.
                StatusListener statusListener = fragment instanceof StatusListener ? (StatusListener) fragment : null;
                if (statusListener != null) {
                    LinkedHashMap<String, Boolean> linkedHashMap = this.fragmentVisibility;
                    boolValueOf = Boolean.valueOf(this.isOnline);
                    linkedHashMap.put(str, boolValueOf);
                    this.fragmentVisibilityTime.put(str, Long.valueOf(this.networkVersion));
                    if (this.isOnline) {
                        statusListener.onOnline();
                    } else {
                        statusListener.onOffline();
                    }
                }
                return;
            }
            // First report while online: only record the state, without notifying the fragment
            LinkedHashMap<String, Boolean> linkedHashMap2 = this.fragmentVisibility;
            boolValueOf = Boolean.valueOf(this.isOnline);
            linkedHashMap2.put(str, boolValueOf);
            this.fragmentVisibilityTime.put(str, Long.valueOf(this.networkVersion));
        }
    }

    /**
     * Any id other than the two tabs is ignored. The bai tab is page 0 and the service tab is page
     * 1, and the page changes without animation.
     */
    public final void selectTab(int tabId) {
        if (tabId != R.id.tab_bai && tabId != R.id.tab_service) {
            return;
        }
        this.currentTabId = tabId;
        updateTabSelection(tabId);
        this.binding.viewPager.setCurrentItem(tabId == R.id.tab_service ? 1 : 0, false);
    }

    /**
     * Layout direction 1 is RTL and 0 is LTR. Text direction 4 forces RTL and 3 forces LTR.
     */
    public final void applyLocale(AppLanguage appLanguage) {
        this.binding.bottomNavigation.setLayoutDirection(appLanguage.isRtl() ? 1 : 0);
        this.binding.tabBai.setContentDescription(getLocalizedString(R.string.tab_bai, appLanguage));
        this.binding.tvTabService.setText(getLocalizedString(R.string.tab_service, appLanguage));
        this.binding.tvTabService.setTextDirection(appLanguage.isRtl() ? 4 : 3);
        ActivityMainBinding activityMainBinding = this.binding;
        // The service tab's accessibility description copies the label, so this must run after the
        // setText above.
        activityMainBinding.tabService.setContentDescription(activityMainBinding.tvTabService.getText());
    }

    /**
     * Any id other than tab_bai activates the service side, so exactly one tab is activated at a
     * time.
     */
    public final void updateTabSelection(int tabId) {
        boolean baiSelected = tabId == R.id.tab_bai;
        this.binding.tabBai.setActivated(baiSelected);
        this.binding.tabService.setActivated(!baiSelected);
        this.binding.ivTabBai.setActivated(baiSelected);
        this.binding.tvTabService.setActivated(!baiSelected);
    }

    public final void setBottomBarHidden(boolean hidden) {
        // 8 is GONE and 0 is VISIBLE. The bar and its shadow are always set together, and the call
        // is skipped when both already match.
        int visibility = hidden ? 8 : 0;
        if (this.binding.bottomNavigation.getVisibility() == visibility) {
            if (this.binding.bottomNavigationShadow.getVisibility() == visibility) {
                return;
            }
        }
        this.binding.bottomNavigation.setVisibility(visibility);
        this.binding.bottomNavigationShadow.setVisibility(visibility);
    }

    @Override // android.content.ComponentCallbacks
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The stored theme preference overrides the system night mode, so colours are resolved
        // again on every configuration change.
        applyTheme();
    }

    @Override // androidx.activity.ComponentActivity, android.app.Activity
    public final void onCreate(Bundle bundle) {
        int themeMode = getSharedPreferences("services_config", 0).getInt("theme_mode", 0);
        // theme_mode 1 maps to forced night (2), 2 maps to follow-system (-1), and anything else
        // maps to forced day (1). This runs before super.onCreate, so the first layout already
        // uses the chosen mode.
        AppCompatDelegate.setDefaultNightMode(themeMode != 1 ? themeMode != 2 ? 1 : -1 : 2);
        super.onCreate(bundle);
        View view = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        ActivityMainBinding inflatedBinding = null;
        // missingId tracks the view currently being looked up, so a failed lookup names that view
        // in the exception. For example, a layout without tab_bai stops with tab_bai's resource
        // name.
        int missingId = R.id.bottom_navigation;
        LinearLayout bottomNavigation = (LinearLayout) PrefKeys.findChildViewById(view, R.id.bottom_navigation);
        if (bottomNavigation != null) {
            missingId = R.id.bottom_navigation_shadow;
            BottomNavigationShadowView bottomNavigationShadow =
                    (BottomNavigationShadowView) PrefKeys.findChildViewById(view, R.id.bottom_navigation_shadow);
            if (bottomNavigationShadow != null) {
                missingId = R.id.iv_tab_bai;
                ImageView ivTabBai = (ImageView) PrefKeys.findChildViewById(view, R.id.iv_tab_bai);
                if (ivTabBai != null) {
                    ConstraintLayout root = (ConstraintLayout) view;
                    missingId = R.id.tab_bai;
                    LinearLayout tabBai = (LinearLayout) PrefKeys.findChildViewById(view, R.id.tab_bai);
                    if (tabBai != null) {
                        missingId = R.id.tab_service;
                        LinearLayout tabService = (LinearLayout) PrefKeys.findChildViewById(view, R.id.tab_service);
                        if (tabService != null) {
                            missingId = R.id.tv_tab_service;
                            TextView tvTabService = (TextView) PrefKeys.findChildViewById(view, R.id.tv_tab_service);
                            if (tvTabService != null) {
                                missingId = R.id.view_pager;
                                ViewPager2 viewPager = (ViewPager2) PrefKeys.findChildViewById(view, R.id.view_pager);
                                if (viewPager != null) {
                                    inflatedBinding = new ActivityMainBinding(root, bottomNavigation,
                                            bottomNavigationShadow, ivTabBai, tabBai, tabService, tvTabService,
                                            viewPager);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (inflatedBinding == null) {
            String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
            throw new NullPointerException(message);
        }
        this.binding = inflatedBinding;
        setContentView(inflatedBinding.root);
        // applyTheme reads the binding, so it can only run once the binding is set.
        applyTheme();
        Context applicationContext = getApplicationContext();
        this.mobileAuthCoordinator =
                new ExternalAuthHandler(
                        this, this.coroutineScope, new MobileAuthApi(), new PendingAuthStore(applicationContext));
        ActivityUiCallbacks activityUiCallbacks = new ActivityUiCallbacks(this, 2);
        ConstraintLayout constraintLayout = this.binding.root;
        ViewCompat.setOnApplyWindowInsetsListener(constraintLayout, activityUiCallbacks);
        MainLayoutListener mainLayoutListener = new MainLayoutListener(this);
        ViewTreeObserver viewTreeObserver = this.binding.root.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(mainLayoutListener);
        this.layoutListener = mainLayoutListener;
        // Requests a first insets pass, so the listener set above runs without waiting for a
        // system change.
        ViewCompat.requestApplyInsets(this.binding.root);
        Object systemService = getSystemService("connectivity");
        ConnectivityManager connectivityManager =
                systemService instanceof ConnectivityManager
                        ? (ConnectivityManager) systemService
                        : null;
        this.connectivityManager = connectivityManager;
        if (connectivityManager != null) {
            // Seeding isOnline and currentNetwork gives updateNetworkState a baseline. If isOnline
            // stayed false, its first run on a network present at launch would read as going
            // online and bump networkVersion.
            boolean zHasInternetCapability = hasInternetCapability(connectivityManager);
            this.isOnline = zHasInternetCapability;
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (!zHasInternetCapability) {
                activeNetwork = null;
            }
            this.currentNetwork = activeNetwork;
            NetworkStateCallback networkStateCallback = new NetworkStateCallback(this);
            connectivityManager.registerDefaultNetworkCallback(networkStateCallback);
            this.networkCallback = networkStateCallback;
        }
        // A restored activity reopens the tab saved in onSaveInstanceState; a fresh start opens
        // the service tab.
        int tabId = bundle != null ? bundle.getInt("current_tab_id") : R.id.tab_service;
        this.binding.tabBai.setOnClickListener(new TabClickListener(this, 0));
        this.binding.tabService.setOnClickListener(new TabClickListener(this, 1));
        ViewPager2 viewPager2 = this.binding.viewPager;
        viewPager2.setAdapter(new ChatPagerAdapter(this));
        // One offscreen page keeps the other tab's fragment alive. With swiping disabled, the page
        // changes only through code such as the tab click listeners.
        viewPager2.setOffscreenPageLimit(1);
        viewPager2.setUserInputEnabled(false);
        viewPager2.setCurrentItem(tabId == R.id.tab_service ? 1 : 0, false);
        this.currentTabId = tabId;
        updateTabSelection(tabId);
        ViewPager2.OnPageChangeCallback pageCallback = new TabPageCallback(this);
        this.binding.viewPager.registerOnPageChangeCallback(pageCallback);
        this.pageChangeCallback = pageCallback;
        SharedPreferences sharedPreferences = getSharedPreferences("services_config", 0);
        applyLocale(PrefKeys.readLanguage(sharedPreferences));
        ActivityUiCallbacks activityUiCallbacks2 = new ActivityUiCallbacks(this, 0);
        // Both result listeners are bound to this activity's lifecycle, so a result sent while it
        // is stopped waits until it is started again.
        getSupportFragmentManager().setFragmentResultListener("web_language_changed", this, activityUiCallbacks2);
        ActivityUiCallbacks activityUiCallbacks3 = new ActivityUiCallbacks(this, 1);
        getSupportFragmentManager().setFragmentResultListener("show_service_tab", this, activityUiCallbacks3);
        // The launch intent may already carry an OAuth callback, so it gets the same handling as
        // onNewIntent. The coordinator it needs is built above.
        handleIntent(getIntent());
        getOnBackPressedDispatcher().addCallback(this, new MainBackCallback(this));
    }

    @Override // androidx.activity.ComponentActivity, android.app.Activity
    public final void onDestroy() {
        MainLayoutListener mainLayoutListener = this.layoutListener;
        if (mainLayoutListener != null) {
            ViewTreeObserver viewTreeObserver = this.binding.root.getViewTreeObserver();
            // Removing a listener from a dead ViewTreeObserver throws, so removal is attempted
            // only on a live one.
            if (!viewTreeObserver.isAlive()) {
                viewTreeObserver = null;
            }
            if (viewTreeObserver != null) {
                viewTreeObserver.removeOnGlobalLayoutListener(mainLayoutListener);
            }
        }
        this.layoutListener = null;
        ViewPager2.OnPageChangeCallback pageCallback = this.pageChangeCallback;
        if (pageCallback != null) {
            this.binding.viewPager.unregisterOnPageChangeCallback(pageCallback);
        }
        this.pageChangeCallback = null;
        ViewCompat.setOnApplyWindowInsetsListener(this.binding.root, null);
        NetworkStateCallback networkStateCallback = this.networkCallback;
        if (networkStateCallback != null) {
            ConnectivityManager connectivityManager = this.connectivityManager;
            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(networkStateCallback);
            }
        }
        this.networkCallback = null;
        // With connectivityManager null, any later updateNetworkState call returns at once.
        this.connectivityManager = null;
        // Pending auth work is cancelled, and hostFragment and pendingTicket are cleared before the
        // scope is cancelled. This way no auth result reaches this activity after it is destroyed.
        ExternalAuthHandler mobileAuthCoordinator = getMobileAuthCoordinator();
        Job pendingTask = mobileAuthCoordinator.pendingJob;
        if (pendingTask != null) {
            pendingTask.cancel(null);
        }
        Job cancellableTask = mobileAuthCoordinator.authJob;
        if (cancellableTask != null) {
            cancellableTask.cancel(null);
        }
        mobileAuthCoordinator.hostFragment = null;
        mobileAuthCoordinator.pendingTicket = null;
        CoroutineScopeKt.cancel(this.coroutineScope, null);
        super.onDestroy();
    }

    @Override // android.app.Activity
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent instead of the one that
        // started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override // androidx.activity.ComponentActivity, android.app.Activity
    public final void onSaveInstanceState(Bundle bundle) {
        // Read back in onCreate under the same key.
        bundle.putInt("current_tab_id", this.currentTabId);
        super.onSaveInstanceState(bundle);
    }

    public final void applyTheme() {
        int themeMode = getSharedPreferences("services_config", 0).getInt("theme_mode", 0);
        // Mode 1 is dark, mode 2 follows the system night bits (uiMode & 48 equal to 32), and
        // anything else is light. Example: mode 2 with uiMode 0x21 gives 0x21 & 0x30 = 0x20, so
        // dark.
        boolean darkMode = themeMode == 1 || (themeMode == 2 && (getResources().getConfiguration().uiMode & 48) == 32);
        Configuration configuration = new Configuration(getResources().getConfiguration());
        // Masking with -49 clears the night bits before night-yes (32) or night-no (16) is set.
        // Colours looked up through this context therefore follow the preference and not the
        // activity's own configuration.
        configuration.uiMode = (darkMode ? 32 : 16) | (configuration.uiMode & (-49));
        Context contextCreateConfigurationContext = createConfigurationContext(configuration);
        // In light mode both system bars become -1, which is opaque white.
        int color = darkMode ? contextCreateConfigurationContext.getColor(R.color.app_background) : -1;
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
        boolean lightBars = !darkMode;
        // Light bar appearance gives dark icons, and it is used only when the bars are white.
        insetsController.setAppearanceLightNavigationBars(lightBars);
        insetsController.setAppearanceLightStatusBars(lightBars);
        this.binding.root.setBackgroundColor(contextCreateConfigurationContext.getColor(R.color.splash_background));
        this.binding.bottomNavigation.setBackground(
                ContextCompat.getDrawable(contextCreateConfigurationContext, R.drawable.bg_bottom_tab));
        BottomNavigationShadowView bottomNavigationShadowView = this.binding.bottomNavigationShadow;
        int color2 = contextCreateConfigurationContext.getColor(R.color.bottom_tab_background);
        int color3 = contextCreateConfigurationContext.getColor(R.color.bottom_navigation_shadow);
        // The shadow view is redrawn only when one of its two colours has changed.
        if (bottomNavigationShadowView.backgroundColor != color2 || bottomNavigationShadowView.shadowColor != color3) {
            bottomNavigationShadowView.backgroundColor = color2;
            bottomNavigationShadowView.shadowColor = color3;
            bottomNavigationShadowView.invalidate();
        }
        ColorStateList tabItemColors =
                ContextCompat.getColorStateList(contextCreateConfigurationContext, R.color.bottom_tab_item_color);
        this.binding.ivTabBai.setImageTintList(tabItemColors);
        this.binding.tvTabService.setTextColor(tabItemColors);
    }

    public final void handleIntent(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data == null) {
                return;
            }
            getMobileAuthCoordinator();
            // Only OAuth callback URIs are handled, and they switch to the bai tab before the
            // result is parsed.
            if (ExternalAuthHandler.isOauthCallback(data)) {
                selectTab(R.id.tab_bai);
                ExternalAuthHandler mobileAuthCoordinator = getMobileAuthCoordinator();
                if (ExternalAuthHandler.isOauthCallback(data)) {
                    // flow_id must be present, non-blank and at most 4096 characters long.
                    // Otherwise the callback is dropped after the tab switch.
                    String queryParameter = data.getQueryParameter("flow_id");
                    if (queryParameter == null
                            || StringsKt.isBlank(queryParameter)
                            || queryParameter.length() > 4096) {
                        queryParameter = null;
                    }
                    if (queryParameter == null) {
                        return;
                    }
                    String queryParameter2 = data.getQueryParameter("result");
                    Locale locale = Locale.ROOT;
                    String lowerCase =
                            queryParameter2 != null ? queryParameter2.toLowerCase(locale) : null;
                    // A missing or blank result counts as success, as does "success" in any letter
                    // case. For example, result=Cancelled gives lowerCase "cancelled" and success
                    // false.
                    boolean success =
                            lowerCase == null || StringsKt.isBlank(lowerCase) || lowerCase.equals("success");
                    // The flow id, the outcome and the lowered result text go into
                    // TokenRefreshContinuation, which is launched on the handler's scope.
                    BuildersKt.launch(
                            mobileAuthCoordinator.scope,
                            EmptyCoroutineContext.INSTANCE,
                            CoroutineStart.DEFAULT,
                            new TokenRefreshContinuation(
                                    mobileAuthCoordinator, queryParameter, success, lowerCase, null));
                }
            }
        }
    }

    public final Fragment findFragmentForTab(int tabId) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // The service tab maps to ChatFragment and any other id maps to BaiChatFragment. The
            // first match is returned, or null when none is attached.
            if (tabId == R.id.tab_service ? fragment instanceof ChatFragment : fragment instanceof BaiChatFragment) {
                return fragment;
            }
        }
        return null;
    }

    public final String getLocalizedString(int resId, AppLanguage appLanguage) {
        // A copied configuration with the chosen locale resolves the string in that language
        // without changing this activity's own locale.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(appLanguage.getLocale());
        Context contextCreateConfigurationContext = createConfigurationContext(configuration);
        String string = contextCreateConfigurationContext.getResources().getString(resId);
        return string;
    }

    public final ExternalAuthHandler getMobileAuthCoordinator() {
        return this.mobileAuthCoordinator;
    }

    public final boolean isKeyboardVisible() {
        View rootView = this.binding.root.getRootView();
        // Before the first layout the root height is 0, so the keyboard is reported as hidden.
        if (rootView.getHeight() == 0) {
            return false;
        }
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        // The keyboard counts as shown when more than 15% of the root height lies below the
        // visible frame. Example: root 2000 px with frame bottom 1400 gives 600 > 300, so true.
        return rootView.getHeight() - rect.bottom > rootView.getHeight() * 0.15f;
    }
}
