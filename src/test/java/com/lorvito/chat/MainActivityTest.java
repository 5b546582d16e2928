/*
 * Robolectric tests at SDK 35 that drive MainActivity through its ActivityController and assert on
 * its fields and binding views. Each test first starts a stub HTTP server from a JSON fixture,
 * points the services config URL and timeout system properties at it, registers the keystore
 * provider stub, and reports an active, validated mobile network. Only then is the activity built,
 * since it reads preferences, connectivity and the config at creation. Tests click tabs, recreate,
 * press back, dispatch insets, fire network callbacks, post fragment results and send intents,
 * idling the main looper after each step so posted work has run before assertions. tearDown
 * destroys any live activity before closing the server.
 */
package com.lorvito.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.chat.ui.AppLanguage;
import app.chat.ui.BaiChatFragment;
import app.chat.ui.HealthStatus;
import app.chat.ui.StatusListener;
import service.ChatFragment;
import stubs.AndroidKeyStoreProvider;
import stubs.StubServer;
import util.PrefKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity as the app joins it: the tabs, theme and language, back, insets, network reports and results. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainActivityTest {
    /**
     * NONE is -1 so that network() treats any negative type as "no active network"; MOBILE and
     * WIFI are the legacy connection type constants that ShadowNetworkInfo takes.
     */
    private static final int NONE = -1, MOBILE = ConnectivityManager.TYPE_MOBILE, WIFI = ConnectivityManager.TYPE_WIFI;
    private StubServer server;
    /**
     * Stays null until start() runs, and tearDown only drives the lifecycle when it is non-null.
     */
    private ActivityController<MainActivity> controller;

    /** A page that records the network reports MainActivity gives it. */
    public static final class ReportingPage extends Fragment implements StatusListener {
        /**
         * Kept in call order and compared as a whole list, so a duplicate or missing report fails
         * the test.
         */
        final List<String> reports = new ArrayList<>();

        @Override
        public void onOnline() {
            reports.add("online");
        }

        @Override
        public void onOffline() {
            reports.add("offline");
        }
    }

    @Before
    public void setUp() {
        // Started first because its base URL is needed for the config property set on the next
        // line.
        server = StubServer.start(Paths.get("stubs/services.json"));
        System.setProperty("lorvito.servicesConfigUrl", server.baseUrl() + "/services.json");
        // Keeps waits on the stub server short so health checks settle within a test.
        System.setProperty("lorvito.servicesTimeoutMs", "500");
        AndroidKeyStoreProvider.register();
        // Every test begins online on a validated mobile network; tests that need offline or wifi
        // switch after start().
        network(RuntimeEnvironment.getApplication(), MOBILE, true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Pausing, stopping and destroying in order lets the activity unregister its network
            // callback before the next test builds a new one.
            controller.pause().stop().destroy();
        }
        // Closed after the activity is gone, so nothing is still talking to the server while it
        // shuts down.
        server.close();
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume and makes it visible; the
        // idle that follows drains work those steps posted, such as page attachment.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences.Editor prefs() {
        // The activity reads the same "services_config" file, and mode 0 is MODE_PRIVATE; values
        // must be written before start() to take effect.
        return RuntimeEnvironment.getApplication().getSharedPreferences("services_config", 0).edit();
    }

    private static void storeThemeMode(int themeMode) {
        // commit() rather than apply() writes synchronously, so the value is in place when the
        // activity is created.
        prefs().putInt("theme_mode", themeMode).commit();
    }

    private static void storeLanguage(AppLanguage language) {
        SharedPreferences.Editor editor = prefs();
        // PrefKeys chooses the key and encoding, so the test stays independent of how the language
        // is stored.
        PrefKeys.putLanguage(editor, language);
        editor.commit();
    }

    /** Dark icons on both system bars. (SDK 35 draws apps edge to edge, so the bar colours themselves stay unset.) */
    private static boolean lightSystemBars(MainActivity activity) {
        WindowInsetsControllerCompat bars =
                WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        // Fails the test if the two bars disagree, so callers can treat the result as one flag for
        // both.
        assertEquals(bars.isAppearanceLightStatusBars(), bars.isAppearanceLightNavigationBars());
        return bars.isAppearanceLightStatusBars();
    }

    private static int background(MainActivity activity) {
        // The cast throws if the root background is anything but a plain colour drawable, so the
        // theme tests also check that a solid colour was set.
        return ((ColorDrawable) activity.binding.root.getBackground()).getColor();
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Makes the mobile or wifi network the active one, validated or not (none for -1), and reports it. */
    private static void network(Context context, int type, boolean validated) {
        ConnectivityManager manager = connectivity(context);
        // With type NONE the default network is reported inactive and no network info or
        // capabilities are set.
        shadowOf(manager).setDefaultNetworkActive(type >= 0);
        Network network = null;
        if (type >= 0) {
            // The arguments are detailed state, connection type, subtype 0, available, and state;
            // only the type changes between calls.
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            // The Network handed to callbacks is the one the manager now reports as active, so the
            // activity's capability lookup for it finds the capabilities set below.
            network = manager.getActiveNetwork();
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // Without VALIDATED the network has only INTERNET, which the activity is expected to
            // treat as offline.
            if (validated) {
                shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
            shadowOf(manager).setNetworkCapabilities(network, capabilities);
        }
        // Calls each registered callback directly, standing in for the system; after start() the
        // activity has exactly one registered.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            if (network != null) {
                callback.onAvailable(network);
            } else {
                // A fresh mobile Network instance is passed to onLost rather than the previously
                // active one.
                callback.onLost(ShadowNetwork.newInstance(ConnectivityManager.TYPE_MOBILE));
            }
        }
        // Idled so any handling the callback posted to the main thread runs before the caller
        // asserts.
        idle();
    }

    private static ReportingPage addReportingPage(MainActivity activity) {
        ReportingPage page = new ReportingPage();
        // commitNow attaches the page synchronously under the tag "probe", so the very next
        // dispatch already sees it.
        activity.getSupportFragmentManager().beginTransaction().add(page, "probe").commitNow();
        return page;
    }

    @Test
    public void startsOnServiceTabWithBottomBar() {
        MainActivity activity = start();

        // The pager keeps the chat tab at index 0 and the service tab at index 1.
        assertEquals(R.id.tab_service, activity.currentTabId);
        assertEquals(1, activity.binding.viewPager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_bai).isShown());
        assertTrue(activity.findViewById(R.id.tab_service).isShown());
        assertTrue(activity.findViewById(R.id.view_pager).isShown());
        Fragment serviceTab = activity.findFragmentForTab(R.id.tab_service);
        assertTrue(serviceTab instanceof ChatFragment);
        // The page shown on start must be resumed, not merely created.
        assertTrue(serviceTab.isResumed());
    }

    @Test
    public void freshStartIsLightAndEnglish() {
        MainActivity activity = start();

        // The default night mode is process-wide static state, read here after the activity
        // applied the stored preference.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertTrue(lightSystemBars(activity));
        assertEquals(0xFFFFFFFF, background(activity));
        assertEquals(0xFFFFFFFF, activity.binding.bottomNavigationShadow.backgroundColor);
        assertEquals("Services", activity.binding.tvTabService.getText().toString());
        assertEquals("Chat", activity.binding.tabBai.getContentDescription().toString());
        assertEquals(View.LAYOUT_DIRECTION_LTR, activity.binding.bottomNavigation.getLayoutDirection());
    }

    @Test
    public void storedDarkThemeAndChineseAreApplied() {
        // Stored theme_mode 1 maps to MODE_NIGHT_YES, 2 to follow-system, and with no stored value
        // the activity uses MODE_NIGHT_NO.
        storeThemeMode(1);
        storeLanguage(AppLanguage.CHINESE);
        MainActivity activity = start();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertFalse(lightSystemBars(activity));
        assertEquals(0xFF121316, background(activity));
        assertEquals(0xFF26282C, activity.binding.bottomNavigationShadow.backgroundColor);
        assertEquals("服务", activity.binding.tvTabService.getText().toString());
        assertEquals("服务", activity.binding.tabService.getContentDescription().toString());
        assertEquals("聊天", activity.binding.tabBai.getContentDescription().toString());
        // Switching to Chinese leaves the bottom bar left-to-right.
        assertEquals(View.LAYOUT_DIRECTION_LTR, activity.binding.bottomNavigation.getLayoutDirection());
    }

    @Test
    @Config(qualifiers = "night")
    public void themeModeTwoFollowsTheSystemNight() {
        storeThemeMode(2);
        MainActivity activity = start();

        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertFalse(lightSystemBars(activity));
        assertEquals(0xFF121316, background(activity));
    }

    @Test
    public void tabClicksSwitchPagesAndTheTabSurvivesRecreation() {
        MainActivity activity = start();

        activity.binding.tabBai.performClick();
        idle();
        assertEquals(0, activity.binding.viewPager.getCurrentItem());
        assertEquals(R.id.tab_bai, activity.currentTabId);
        assertTrue(activity.binding.tabBai.isActivated());
        assertTrue(activity.binding.ivTabBai.isActivated());
        assertFalse(activity.binding.tabService.isActivated());
        assertFalse(activity.binding.tvTabService.isActivated());

        // recreate() destroys and rebuilds the activity; the selected tab must come back from
        // saved state.
        controller.recreate();
        idle();
        // The old reference points at the destroyed instance, so it is replaced before asserting.
        activity = controller.get();
        assertEquals(R.id.tab_bai, activity.currentTabId);
        assertEquals(0, activity.binding.viewPager.getCurrentItem());
        assertTrue(activity.binding.tabBai.isActivated());

        activity.binding.tabService.performClick();
        idle();
        assertEquals(1, activity.binding.viewPager.getCurrentItem());
        assertTrue(activity.binding.tabService.isActivated());
        assertFalse(activity.binding.tabBai.isActivated());
    }

    @Test
    public void backGoesToTheChatPageThenTheServiceTabThenLeaves() {
        MainActivity activity = start();
        activity.binding.tabBai.performClick();
        idle();
        BaiChatFragment chat = (BaiChatFragment) activity.findFragmentForTab(R.id.tab_bai);
        assertNotNull(chat);

        // While the chat page reports an open dialog, back is consumed there: the tab stays and
        // the activity does not finish.
        chat.dialogOpen = true;
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(R.id.tab_bai, activity.currentTabId);
        assertFalse(activity.isFinishing());

        chat.dialogOpen = false;
        // Clearing history leaves the web view nothing to go back to, so this back press falls
        // through to switching to the service tab.
        chat.binding.webView.clearHistory();
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(R.id.tab_service, activity.currentTabId);
        assertEquals(1, activity.binding.viewPager.getCurrentItem());
        assertFalse(activity.isFinishing());

        // On the service tab with nothing else to consume it, back finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyboardHidesTheBarAndSystemBarsPadTheRoot() {
        MainActivity activity = start();
        View root = activity.binding.root;
        // System bars take 24 at the top and 48 at the bottom; the 600 keyboard height below must
        // not change the padding.
        Insets bars = Insets.of(0, 24, 0, 48);

        // A visible keyboard hides the bottom bar and its shadow while the root keeps padding only
        // for the system bars.
        ViewCompat.dispatchApplyWindowInsets(root, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), bars)
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 600))
                .setVisible(WindowInsetsCompat.Type.ime(), true)
                .build());
        assertEquals(View.GONE, activity.binding.bottomNavigation.getVisibility());
        assertEquals(View.GONE, activity.binding.bottomNavigationShadow.getVisibility());
        assertEquals(24, root.getPaddingTop());
        assertEquals(48, root.getPaddingBottom());

        // The same system bars with the keyboard hidden bring the bar and shadow back.
        ViewCompat.dispatchApplyWindowInsets(root, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), bars)
                .setVisible(WindowInsetsCompat.Type.ime(), false)
                .build());
        assertEquals(View.VISIBLE, activity.binding.bottomNavigation.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.bottomNavigationShadow.getVisibility());
    }

    @Test
    public void losingAndRegainingTheNetworkTellsEachPage() {
        MainActivity activity = start();
        ChatFragment serviceTab = (ChatFragment) activity.findFragmentForTab(R.id.tab_service);
        BaiChatFragment chat = (BaiChatFragment) activity.findFragmentForTab(R.id.tab_bai);

        // Going offline is expected to mark the activity offline, record a TIMEOUT health result
        // on the service tab and show the chat page's error banner.
        network(activity, NONE, false);
        assertFalse(activity.isOnline);
        assertTrue(serviceTab.healthResults.containsValue(HealthStatus.TIMEOUT));
        assertEquals(View.VISIBLE, chat.binding.errorBanner.getVisibility());

        network(activity, MOBILE, true);
        assertTrue(activity.isOnline);
        assertEquals(View.GONE, chat.binding.errorBanner.getVisibility());
        // fragmentVisibility is keyed by fragment tag and holds TRUE for the service tab once the
        // network is back.
        assertEquals(Boolean.TRUE, activity.fragmentVisibility.get(serviceTab.getTag()));
    }

    @Test
    public void onlinePagesAreToldOnceAndAgainOnlyOnANewNetwork() {
        MainActivity activity = start();
        ReportingPage page = addReportingPage(activity);

        // The first report while online is only recorded.
        activity.dispatchFragmentVisibility();
        assertEquals(List.of(), page.reports);
        // Same network: nothing; a switch to another validated network: online again.
        network(activity, MOBILE, true);
        assertEquals(List.of(), page.reports);
        // Wifi becomes a different active, validated network, so this counts as a change and pages
        // are told online once.
        network(activity, WIFI, true);
        assertEquals(List.of("online"), page.reports);
        // Offline is told once, however often it is reported.
        network(activity, NONE, false);
        // A second offline report in a row adds nothing, so the list stays at one "offline".
        network(activity, NONE, false);
        assertEquals(List.of("online", "offline"), page.reports);
    }

    @Test
    public void aNetworkNotYetValidatedCountsAsOffline() {
        MainActivity activity = start();
        ReportingPage page = addReportingPage(activity);
        activity.dispatchFragmentVisibility();

        // A network without VALIDATED leaves currentNetwork null and reports offline, even though
        // it is active.
        network(activity, WIFI, false);
        assertFalse(activity.isOnline);
        assertNull(activity.currentNetwork);
        assertEquals(List.of("offline"), page.reports);
    }

    @Test
    public void aPageFirstSeenOfflineIsToldAtOnce() {
        MainActivity activity = start();
        // The network is lost before the page exists; unlike the online case, its first dispatch
        // reports offline at once.
        network(activity, NONE, false);
        ReportingPage page = addReportingPage(activity);

        activity.dispatchFragmentVisibility();
        assertEquals(List.of("offline"), page.reports);
    }

    @Test
    public void languageAndServiceTabResultsReachTheActivity() {
        MainActivity activity = start();
        Bundle chinese = new Bundle();
        chinese.putString("language_tag", "zh-CN");
        // The activity's listener for this result applies the language tag; "zh-CN" switches the
        // tab labels to Chinese.
        activity.getSupportFragmentManager().setFragmentResult("web_language_changed", chinese);
        assertEquals("服务", activity.binding.tvTabService.getText().toString());
        assertEquals("聊天", activity.binding.tabBai.getContentDescription().toString());

        Bundle unknown = new Bundle();
        unknown.putString("language_tag", "xx");
        // An unrecognised tag leaves the current language as it was.
        activity.getSupportFragmentManager().setFragmentResult("web_language_changed", unknown);
        assertEquals("服务", activity.binding.tvTabService.getText().toString());

        activity.binding.tabBai.performClick();
        // An empty show_service_tab result brings the service tab back, even right after the chat
        // tab was clicked.
        activity.getSupportFragmentManager().setFragmentResult("show_service_tab", new Bundle());
        idle();
        assertEquals(R.id.tab_service, activity.currentTabId);
        assertEquals(1, activity.binding.viewPager.getCurrentItem());
    }

    @Test
    public void anAuthCallbackOpensTheChatTabEvenWithoutAFlowId() {
        MainActivity activity = start();

        // A plain https view intent is not treated as an auth callback, so the tab does not
        // change.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/google")));
        assertEquals(R.id.tab_service, activity.currentTabId);
        // The custom-scheme oauth callback opens the chat tab even though its flow_id decodes to a
        // single blank space.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("chat.example://oauth/google?flow_id=%20")));
        idle();
        assertEquals(R.id.tab_bai, activity.currentTabId);
        assertEquals(0, activity.binding.viewPager.getCurrentItem());
    }

    @Test
    public void destroyLetsGoOfTheNetworkCallback() {
        MainActivity activity = start();
        ConnectivityManager manager = connectivity(activity);
        // Exactly one network callback is registered while the activity is alive.
        assertEquals(1, shadowOf(manager).getNetworkCallbacks().size());

        controller.pause().stop().destroy();
        // Cleared so tearDown does not run the lifecycle on an already destroyed activity.
        controller = null;
        assertTrue(shadowOf(manager).getNetworkCallbacks().isEmpty());
        // On destroy the activity unregisters its callback and drops its connectivityManager
        // reference.
        assertNull(activity.connectivityManager);
    }
}
