/*
 * Drives the service tab (ChatFragment) inside a real MainActivity under Robolectric, against one
 * StubServer started for the whole class that serves a temporary copy of stubs/services.json and
 * the health endpoints. Before each test, setUp restores that copy, points ServicesRepository at
 * it through system properties with a 500 ms check time-out, and fakes an online network; only
 * then does a test open the activity. Health checks finish off the main thread, so waitFor
 * alternates advancing the paused main looper with real sleeps until a condition on the adapter's
 * items and the laid-out view holders holds. Static state (file, properties, night mode,
 * connectivity) is reset in setUp, so tests that change it stay independent.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.chat.ui.AppLanguage;
import app.chat.ui.BaiChatFragment;
import app.chat.ui.ConfigSource;
import app.chat.ui.HealthStatus;
import app.chat.ui.ServiceSiteItem;
import app.chat.ui.ServiceSiteViewHolder;
import app.chat.ui.ServicesConfig;
import app.chat.ui.ServicesRepository;
import app.chat.ui.SkeletonDrawable;

import com.lorvito.chat.MainActivity;
import com.lorvito.chat.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.StubServer;

/** The service tab as MainActivity shows it, against the stubs server (stubs/services.json). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w400dp-h1600dp")
public class ChatFragmentTest {
    /**
     * Expected order once a check ends: the two sites that answer, then the two that time out,
     * api-down ahead of api-slow.
     */
    private static final List<String> API_ORDER = Arrays.asList("api-main", "api-backup", "api-down", "api-slow");
    private static Path json;
    /**
     * Untouched text of stubs/services.json; setUp writes it back into the temp file before every
     * test because some tests rewrite it.
     */
    private static String original;
    private static StubServer stub;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startStub() throws IOException {
        original = new String(Files.readAllBytes(Paths.get("stubs/services.json")), StandardCharsets.UTF_8);
        // A temp copy, so tests can edit the served config without changing the checked-in file.
        json = Files.createTempFile("services", ".json");
        // The tests rely on the stub serving the file's current contents on each request, since
        // one test rewrites it mid-run and expects the next reload to see the change.
        stub = StubServer.start(json);
    }

    @AfterClass
    public static void stopStub() throws IOException {
        stub.close();
        Files.delete(json);
        // System properties live for the whole JVM; clearing them keeps other test classes from
        // reaching this closed server.
        System.clearProperty(ServicesRepository.CONFIG_URL_PROPERTY);
        System.clearProperty("lorvito.servicesTimeoutMs");
    }

    @Before
    public void setUp() throws IOException {
        Files.write(json, original.getBytes(StandardCharsets.UTF_8));
        System.setProperty(ServicesRepository.CONFIG_URL_PROPERTY, stub.baseUrl() + "/services.json");
        // A short time-out makes api-slow end as "Timed out" quickly, which the expected order and
        // status texts depend on.
        System.setProperty("lorvito.servicesTimeoutMs", "500");
        // The default night mode is static; darkThemeIsSavedAppliedAndSent sets it to
        // MODE_NIGHT_YES, which would otherwise leak into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Resets the fake network, since the offline test changes it.
        setOnline(true);
    }

    @After
    public void tearDown() {
        // Null when a test never opened the activity, as in
        // configParsingReadsSitesAndIgnoresUnknownKeys.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void openingListsApiSitesWithSkeletonsThenSortedResults() {
        ChatFragment f = open();
        // Catches the window where at least one site is still CHECKING and row 0 is bound, so the
        // skeleton can be seen before results replace it.
        waitFor(() -> statuses(f).contains(HealthStatus.CHECKING) && row(f, 0) != null);
        assertEquals(View.VISIBLE, row(f, 0).binding.serviceSkeletonContainer.getVisibility());
        assertEquals(View.GONE, row(f, 0).binding.serviceRowContainer.getVisibility());
        // While a site is checked its row's animator drives the skeleton shimmer (api-slow answers only after the
        // time-out; Robolectric runs the endless animator a bounded number of times).
        SkeletonDrawable shimmer = null;
        // Unbounded scan that ends at api-slow's row; it relies on that row being laid out,
        // because a row that is not gives null and a NullPointerException here.
        for (int i = 0; shimmer == null; i++) {
            if (row(f, i).binding.tvServiceUrl.getText().toString().endsWith("api-slow")) {
                shimmer = (SkeletonDrawable) row(f, i).binding.viewServiceSkeletonUrl.getBackground();
            }
        }
        // The drawable's progress must follow its animator's current value, and a non-zero value
        // shows the animator has actually advanced.
        assertEquals((float) shimmer.animator.getAnimatedValue(), shimmer.progress, 0.001f);
        assertNotEquals(0f, shimmer.progress, 0.001f);
        waitChecked(f);
        assertEquals("API endpoints", f.binding.tvServiceListTitle.getText().toString());
        // Available first, then timed out; ties by priority (api-down has priority 0).
        assertEquals(API_ORDER, ids(f));
        // Answering sites show their latency as digits plus "ms", for example "42ms"; timed-out
        // ones show the localized label.
        assertTrue(statusText(f, 0).matches("\\d+ms"));
        assertTrue(statusText(f, 1).matches("\\d+ms"));
        assertEquals("Timed out", statusText(f, 2));
        assertEquals("Timed out", statusText(f, 3));
        // The row shows the URL without its scheme, that is host:port/health/api-main, while the
        // copy button copies the full URL.
        assertEquals(stub.baseUrl().substring("http://".length()) + "/health/api-main",
                row(f, 0).binding.tvServiceUrl.getText().toString());
    }

    @Test
    public void timedOutRowsAreDimmedOthersNot() {
        ChatFragment f = open();
        waitChecked(f);
        assertEquals(1.0f, row(f, 0).binding.tvServiceUrl.getAlpha(), 0);
        assertEquals(1.0f, row(f, 0).binding.ivCopy.getAlpha(), 0);
        // Timed-out rows fade the URL text and copy icon to 0.4, but the copy button itself keeps
        // full alpha.
        assertEquals(0.4f, row(f, 2).binding.tvServiceUrl.getAlpha(), 0);
        assertEquals(0.4f, row(f, 2).binding.ivCopy.getAlpha(), 0);
        assertEquals(1.0f, row(f, 2).binding.btnServiceCopy.getAlpha(), 0);
    }

    @Test
    public void manualRefreshDisablesTheButtonUntilEverySiteIsRechecked() {
        ChatFragment f = open();
        waitChecked(f);
        // Recorded so the test can prove the refresh moved the update time forward.
        long before = f.updatedAt;
        f.binding.btnServiceRefresh.performClick();
        // Checked before any looper idle: the click alone must disable the button, dim it to 0.5,
        // start the spinner and reset every row to CHECKING.
        assertFalse(f.binding.btnServiceRefresh.isEnabled());
        assertEquals(0.5f, f.binding.btnServiceRefresh.getAlpha(), 0);
        assertNotNull(f.binding.ivServiceRefresh.getAnimation());
        assertTrue(statuses(f).stream().allMatch(s -> s == HealthStatus.CHECKING));
        // refreshing clears only once every site has a result again; then the button and spinner
        // must be back to normal and the order unchanged.
        waitFor(() -> !f.refreshing);
        assertTrue(f.binding.btnServiceRefresh.isEnabled());
        assertEquals(1.0f, f.binding.btnServiceRefresh.getAlpha(), 0);
        assertNull(f.binding.ivServiceRefresh.getAnimation());
        assertTrue(f.updatedAt > before);
        assertEquals(API_ORDER, ids(f));
    }

    @Test
    public void cachedConfigShowsFirstThenRemoteIsFetchedAndRecheckedOnlyOnChange() throws IOException {
        // Without a config URL nothing can be fetched, so the list can only come from the cache
        // seeded below.
        System.clearProperty(ServicesRepository.CONFIG_URL_PROPERTY);
        Context app = RuntimeEnvironment.getApplication();
        // Seeds the prod cache with one API site, api-cached, whose URL is api-main's health
        // endpoint, so each of its probes counts as an api-main hit.
        app.getSharedPreferences("services_config", 0).edit().putLong("services_config_fetched_at_prod", 1L)
                .putString("services_config_json_prod", "{\"ttlSeconds\":60,\"webSites\":[],\"apiSites\":[{\"id\":\"api-cached\","
                        + "\"url\":\"" + stub.baseUrl() + "/health/api-main\",\"priority\":1,\"type\":\"PRIMARY\"}]}").commit();
        ChatFragment f = open();
        waitChecked(f);
        assertEquals(Arrays.asList("api-cached"), ids(f));
        // loadLocal reports where the local config came from: CACHE here, BUILT_IN when nothing is
        // cached.
        assertEquals(ConfigSource.CACHE, f.repository.loadLocal().source);

        // With the URL back, the hourly reload can fetch; the replace below changes the ttl only
        // if services.json holds exactly "ttlSeconds": 3600 with that spacing, otherwise the file
        // is written unchanged.
        System.setProperty(ServicesRepository.CONFIG_URL_PROPERTY, stub.baseUrl() + "/services.json");
        // A config that is never fresh, so each reload fetches it again.
        Files.write(json, original.replace("\"ttlSeconds\": 3600", "\"ttlSeconds\": 0").getBytes(StandardCharsets.UTF_8));
        int hits = stub.healthHits("api-main");
        hourPasses(f);
        // The list first still shows api-cached; waiting for the full API_ORDER proves the fetched
        // config replaced it.
        waitFor(() -> ids(f).equals(API_ORDER));
        waitChecked(f);
        // The fetched config is written back under the same prefs key the test seeded.
        assertTrue(f.prefs.getString("services_config_json_prod", "").contains("api-backup"));
        // The cached set was checked, then the new set (the endpoints changed): two probes of api-main.
        assertEquals(hits + 2, stub.healthHits("api-main"));

        // Baseline to prove the second reload fetched again, which ttlSeconds 0 forces.
        long fetchedAt = f.prefs.getLong("services_config_fetched_at_prod", 0);
        hits = stub.healthHits("api-main");
        hourPasses(f);
        assertTrue(f.prefs.getLong("services_config_fetched_at_prod", 0) > fetchedAt);
        // Same endpoints fetched again: only the reload's own check.
        assertEquals(hits + 1, stub.healthHits("api-main"));
    }

    @Test
    public void builtInConfigIsUsedWhenNothingIsCachedOrFetched() {
        System.clearProperty(ServicesRepository.CONFIG_URL_PROPERTY);
        ChatFragment f = open();
        // Waits on the job rather than waitChecked, because waitChecked needs a non-empty list and
        // would time out on the empty built-in one.
        waitFor(() -> f.refreshJob != null && f.refreshJob.isCompleted());
        assertEquals(ConfigSource.BUILT_IN, f.repository.loadLocal().source);
        assertEquals(ServicesRepository.builtInConfig(), f.serviceState);
        assertEquals(0, f.serviceSiteAdapter.getItemCount());
    }

    @Test
    public void copyButtonPutsTheRowUrlOnTheClipboard() {
        ChatFragment f = open();
        waitChecked(f);
        row(f, 1).binding.btnServiceCopy.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(stub.baseUrl() + "/health/api-backup", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copy URL", row(f, 1).binding.btnServiceCopy.getContentDescription().toString());
    }

    @Test
    public void modeTabsSwitchTheListAndTheModeSurvivesRecreation() {
        ChatFragment f = open();
        waitChecked(f);
        f.binding.tvServiceModeWeb.performClick();
        idle();
        assertTrue(f.binding.tvServiceModeWeb.isSelected());
        assertFalse(f.binding.tvServiceModeApi.isSelected());
        assertEquals("Web addresses", f.binding.tvServiceListTitle.getText().toString());
        // Primary web sites only, available first.
        assertEquals(Arrays.asList("web-main", "web-mirror"), ids(f));

        // recreate destroys and rebuilds the activity, so g is a new fragment instance and the Web
        // mode, index 1, has to survive the rebuild.
        controller.recreate();
        // The old activity is destroyed; later helpers must read the new one.
        activity = controller.get();
        ChatFragment g = fragment();
        waitChecked(g);
        assertEquals(1, g.selectedServiceMode);
        assertEquals("Web addresses", g.binding.tvServiceListTitle.getText().toString());
        assertEquals(Arrays.asList("web-main", "web-mirror"), ids(g));
    }

    @Test
    public void darkThemeIsSavedAppliedAndSent() {
        ChatFragment f = open();
        waitChecked(f);
        // One-slot array so the listener lambda can hand the bundle back.
        Bundle[] sent = new Bundle[1];
        // A bundle only reaches sent[0] if the fragment sets the service_theme_changed result on
        // the activity's fragment manager.
        activity.getSupportFragmentManager().setFragmentResultListener("service_theme_changed", activity, (k, b) -> sent[0] = b);
        f.binding.btnServiceAppearance.performClick();
        idle();
        // The appearance sheet is the latest dialog shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("Appearance", ((TextView) sheet.findViewById(R.id.tv_appearance_title)).getText().toString());
        sheet.findViewById(R.id.option_theme_dark).performClick();
        idle();
        // Dark is stored as theme_mode 1, and the global night mode is switched to YES.
        assertEquals(1, f.prefs.getInt("theme_mode", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(sent[0].getBoolean("is_dark"));
        // The chosen option's icon container is raised and the other stays flat.
        assertTrue(ViewCompat.getElevation(sheet.findViewById(R.id.theme_dark_icon_container)) > 0);
        assertEquals(0, ViewCompat.getElevation(sheet.findViewById(R.id.theme_light_icon_container)), 0);
        // The tab's root background is repainted in the dark colour the test expects.
        assertEquals(0xFF121316, ((ColorDrawable) f.binding.serviceRoot.getBackground()).getColor());
    }

    @Test
    public void pickingALanguageSavesSendsAndRelocalizes() {
        ChatFragment f = open();
        waitChecked(f);
        f.binding.btnServiceAppearance.performClick();
        idle();
        // Opens the language list as a second dialog, so getLatestDialog now returns that one.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_language_select).performClick();
        idle();
        Dialog languages = ShadowDialog.getLatestDialog();
        LinearLayout list = languages.findViewById(R.id.language_list);
        // One row per AppLanguage value.
        assertEquals(AppLanguage.values().length, list.getChildCount());
        // Clicks the row whose text equals Chinese's displayName; without a match nothing is
        // clicked and the asserts below fail.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(AppLanguage.CHINESE.displayName)) {
                list.getChildAt(i).performClick();
            }
        }
        idle();
        // Picking closes the list, stores the choice and relocalizes the tab, including the status
        // texts of rows already shown.
        assertFalse(languages.isShowing());
        assertEquals(AppLanguage.CHINESE, util.PrefKeys.readLanguage(f.prefs));
        assertEquals("BAI Chat 服务状态", f.binding.tvServiceTitle.getText().toString());
        assertEquals("超时", statusText(f, 2));
        // web_language_changed reached MainActivity, service_language_changed the chat tab.
        assertEquals("服务", activity.binding.tvTabService.getText().toString());
        assertEquals(AppLanguage.CHINESE, bai().language);

        // A service_ui_language_changed result with tag "en" relocalizes the tab back to English
        // without going through the sheet.
        Bundle english = new Bundle();
        english.putString("language_tag", "en");
        activity.getSupportFragmentManager().setFragmentResult("service_ui_language_changed", english);
        idle();
        assertEquals("BAI Chat Services", f.binding.tvServiceTitle.getText().toString());
    }

    @Test
    public void offlineTimesOutEveryCheckedSiteAndOnlineChecksAgain() {
        ChatFragment f = open();
        waitChecked(f);
        // Starts a refresh and cuts the network while it runs.
        f.binding.btnServiceRefresh.performClick();
        setOnline(false);
        idle();
        // Going offline ends the check at once: every row TIMEOUT, the job cancelled or cleared,
        // and the button usable again.
        assertEquals(API_ORDER.size(), statuses(f).size());
        assertTrue(statuses(f).stream().allMatch(s -> s == HealthStatus.TIMEOUT));
        assertTrue(f.refreshJob == null || f.refreshJob.isCancelled());
        assertTrue(f.binding.btnServiceRefresh.isEnabled());

        // Coming back online starts a new check without a click, so every row is CHECKING right
        // after one idle.
        setOnline(true);
        idle();
        assertTrue(statuses(f).toString(), statuses(f).stream().allMatch(s -> s == HealthStatus.CHECKING));
        waitChecked(f);
        assertEquals(API_ORDER, ids(f));
        assertTrue(statusText(f, 0).matches("\\d+ms"));
    }

    @Test
    public void configParsingReadsSitesAndIgnoresUnknownKeys() {
        // parseConfig is static and needs no activity; the expected counts are those of
        // stubs/services.json.
        ServicesConfig config = ServicesRepository.parseConfig(original);
        assertEquals(3, config.version);
        assertEquals(3600, config.ttlSeconds);
        assertEquals(4, ((List<?>) config.apiSites).size());
        assertEquals(3, ((List<?>) config.webSites).size());
    }

    // --- helpers

    private ChatFragment open() {
        // setup() takes MainActivity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return fragment();
    }

    private ChatFragment fragment() {
        // Only the activity manager's own fragments are searched, not child fragments, so the
        // service tab must be one of them.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment) {
                return (ChatFragment) f;
            }
        }
        throw new AssertionError("no service tab");
    }

    private BaiChatFragment bai() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaiChatFragment) {
                return (BaiChatFragment) f;
            }
        }
        throw new AssertionError("no chat tab");
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is modelled as capabilities without INTERNET and VALIDATED.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        // Sets the capabilities on the active network, then calls every registered callback by
        // hand with onAvailable or onLost.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Iterates a copy, so a callback that registers or unregisters during the call cannot
        // disturb the loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (online) {
                callback.onAvailable(cm.getActiveNetwork());
            } else {
                callback.onLost(cm.getActiveNetwork());
            }
        }
    }

    private static void idle() {
        // With Robolectric's default paused main looper, idleFor moves its clock 10 ms and runs
        // the tasks due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static void waitFor(BooleanSupplier condition) {
        waitFor(condition, () -> "");
    }

    private static void waitFor(BooleanSupplier condition, java.util.function.Supplier<String> state) {
        // Up to 1000 rounds of a 10 ms main-looper advance and a 10 ms real sleep, about 10 s of
        // each; the real sleep lets the health checks on other threads and the stub server
        // progress.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // state is evaluated only on failure, to show what the list and job held.
        throw new AssertionError("timed out waiting " + state.get());
    }

    /** Waits until a check of a non-empty list has ended and its rows are laid out. */
    private static void waitChecked(ChatFragment f) {
        // A null status marks an item not yet given one; row 0 must exist because callers read
        // view holders next.
        waitFor(() -> !statuses(f).isEmpty() && !statuses(f).contains(HealthStatus.CHECKING)
                && !statuses(f).contains(null) && f.refreshJob != null && f.refreshJob.isCompleted() && row(f, 0) != null,
                () -> ids(f) + " " + statuses(f) + " " + f.refreshJob + " " + row(f, 0) + " " + f.binding);
    }

    /** The hourly reload, then its check. */
    private static void hourPasses(ChatFragment f) {
        // Moves the main looper clock an hour at once, running every task due within it, such as
        // the hourly reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        waitFor(() -> f.refreshJob != null && f.refreshJob.isCompleted() && !statuses(f).contains(null)
                && !statuses(f).contains(HealthStatus.CHECKING));
    }

    private static List<ServiceSiteItem> items(ChatFragment f) {
        List<ServiceSiteItem> items = new ArrayList<>();
        // The adapter's items are read directly and cast; the cast fails if the list holds any
        // other type.
        for (Object item : f.serviceSiteAdapter.items) {
            items.add((ServiceSiteItem) item);
        }
        return items;
    }

    private static List<String> ids(ChatFragment f) {
        List<String> ids = new ArrayList<>();
        items(f).forEach(item -> ids.add(item.site.id));
        return ids;
    }

    private static List<HealthStatus> statuses(ChatFragment f) {
        List<HealthStatus> statuses = new ArrayList<>();
        items(f).forEach(item -> statuses.add(item.status));
        return statuses;
    }

    private static ServiceSiteViewHolder row(ChatFragment f, int position) {
        // Null when the position is not laid out or a layout is pending; waitChecked only ensures
        // row 0, so later positions are read on that basis.
        return (ServiceSiteViewHolder) f.binding.serviceListContainer.findViewHolderForAdapterPosition(position);
    }

    private static String statusText(ChatFragment f, int position) {
        return row(f, position).binding.tvServiceStatus.getText().toString();
    }
}
