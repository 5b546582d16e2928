/*
 * Shows a list of service endpoints with their health status, and lets the user switch between API
 * endpoints and primary web endpoints, rerun the checks, and pick a theme and language. Config
 * comes from ServicesRepository into serviceState. checkHealth marks every endpoint CHECKING in
 * healthResults and launches a HealthCheckRunner on the fragment's main-thread coroutine scope.
 * updateServiceList joins the config with healthResults and lastCheckTimes, sorts the rows and
 * hands them to ServiceListAdapter. Colors and strings resolve through a Configuration built from
 * the saved theme mode and the chosen app language. Most view methods dereference binding, so they
 * need onCreateView to have run; onDestroyView cancels the scope and clears binding.
 */
package service;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.BidiFormatter;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.lorvito.chat.R;

import callbacks.ServiceActionCallback;
import app.net.NetworkCache;
import databinding.AppearancePopupBinding;
import databinding.ServiceFragmentBinding;
import util.PrefKeys;
import util.TextViews;

import app.chat.ui.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

/**
 * Implements StatusListener so connectivity changes either clear and rerun the health checks
 * (onOnline) or abandon them and mark every endpoint timed out (onOffline).
 */
public final class ChatFragment extends Fragment implements StatusListener {

    /**
     * Bundle key under which onSaveInstanceState stores the selected tab and onCreate reads it
     * back.
     */
    private static final String KEY_SERVICE_MODE = "selected_service_mode";

    public NetworkCache servicesClient;
    public ServicesRepository repository;
    /**
     * Its baseUrl is the text of the environment label built in updateTexts; the label itself is
     * hidden in onViewCreated.
     */
    public final BuildEnvironment apiEndpoints = BuildEnvironment.STAGE;
    public ServiceFragmentBinding binding;
    public ServiceListAdapter serviceSiteAdapter;
    public SharedPreferences prefs;
    /**
     * Handle to the running HealthCheckRunner launched by checkHealth, so that the next check or
     * onOffline can cancel it.
     */
    public Job refreshJob;

    /**
     * These are keyed by service id, and LinkedHashMap keeps insertion order. healthResults holds
     * the last HealthStatus and lastCheckTimes the last probe duration in ms.
     */
    public final Map healthResults = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap());
    public final Map lastCheckTimes = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap());

    /**
     * Starts from the built-in config, so the list has content before reloadServices swaps in the
     * locally stored config.
     */
    public ServicesConfig serviceState = ServicesRepository.builtInConfig();

    public boolean refreshing;
    public long updatedAt;
    public Environment2 environment;
    /**
     * 0 selects the API tab and 1 the Web tab; every writer clamps values above 1 down to 1.
     */
    public int selectedServiceMode;
    public BottomSheetDialog languagePopup;
    public BottomSheetDialog appearancePopup;
    public AppearancePopupBinding appearanceBinding;
    public AppLanguage language;
    /**
     * Incremented by each checkHealth and each onOffline; checkHealth passes the new value to the
     * runner it launches, so an older runner carries an id that no longer equals this field.
     */
    public long requestId;
    /**
     * Replaced in onViewCreated, because onDestroyView cancels the scope and a cancelled scope
     * cannot launch new work.
     */
    public CoroutineScope scope;

    public ChatFragment() {
        language = AppLanguage.ENGLISH;
        environment = Environment2.PROD;
        // A SupervisorJob keeps one failing child coroutine from cancelling its siblings;
        // Main.immediate runs launched blocks at once when already on the main thread instead of
        // re-posting them.
        CompletableJob job = SupervisorKt.SupervisorJob(null);
        scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getMain().getImmediate()));
        updatedAt = System.currentTimeMillis();
    }

    // Sort rank of a service by its health status.
    public static final int healthSortOrder(ChatFragment chatFragment, HealthStatus healthStatus) {
        // A null status maps to -1, so a service that has never been checked ranks with case 2
        // rather than throwing.
        int i = healthStatus == null ? -1 : AuthPhaseSwitchMap.PHASE_CASES[healthStatus.ordinal()];
        // Case 1 ranks first (0), cases -1 and 2 share rank 1, and case 3 ranks last (2); any
        // other case throws.
        if (i == 1) {
            return 0;
        }
        if (i == -1 || i == 2) {
            return 1;
        }
        if (i == 3) {
            return 2;
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Marks one theme card as selected or not. A selected card gets the selected background and
     * the configured elevation; an unselected card gets the plain background and elevation 0.
     */
    public static final void styleAppearanceOption(ChatFragment this$0, ContextThemeWrapper contextThemeWrapper, View view, boolean z) {
        view.setBackground(ContextCompat.getDrawable(contextThemeWrapper, z ? R.drawable.bg_appearance_option_selected : R.drawable.bg_appearance_option));
        float dimension = z ? this$0.getResources().getDimension(R.dimen.appearance_option_selected_elevation) : 0.0f;
        ViewCompat.setElevation(view, dimension);
        // The outline shadow color setters exist only from API 28, so older devices keep the
        // default shadow color.
        if (Build.VERSION.SDK_INT >= 28) {
            int color = contextThemeWrapper.getColor(R.color.appearance_option_selected_shadow);
            view.setOutlineAmbientShadowColor(color);
            view.setOutlineSpotShadowColor(color);
        }
    }

    // (id, url) pairs of the API services and the primary web services.
    public static LinkedHashSet collectServiceEndpoints(ServicesConfig serviceState) {
        // API sites are taken whole, while web sites are filtered to PRIMARY ones, the same
        // selection checkHealth and onOffline make.
        Object obj = serviceState.apiSites;
        Object obj2 = serviceState.webSites;
        ArrayList arrayList = new ArrayList();
        Iterator it = ((Iterable) obj2).iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (((ServiceSite) next).type == EndpointKind.PRIMARY) {
                arrayList.add(next);
            }
        }
        // The API entries come first, then the primary web entries.
        ArrayList services = (ArrayList) CollectionsKt.plus((Collection) obj, (Iterable) arrayList);
        // Because the set holds (id, url) pairs, two entries with the same id and url collapse
        // into one, while the same id with two urls stays as two. Insertion order is kept.
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        int size = services.size();
        int i = 0;
        while (i < size) {
            Object next = services.get(i);
            i++;
            ServiceSite serviceItem = (ServiceSite) next;
            linkedHashSet.add(new Pair(serviceItem.id, serviceItem.url));
        }
        return linkedHashSet;
    }

    @Override
    public final void onOnline() {
        if (this.binding == null) {
            return;
        }
        // Both maps are cleared before the reload, so until checkHealth fills them again no row
        // shows a stale result from before the outage.
        this.healthResults.clear();
        this.lastCheckTimes.clear();
        this.reloadServices();
    }

    @Override
    public final void onOffline() {
        if (this.binding == null) {
            return;
        }
        // Bumping the id and cancelling the job stops the current check from counting as the
        // latest one.
        this.requestId++;
        Job job = this.refreshJob;
        if (job != null) {
            job.cancel((CancellationException) null);
        }
        this.refreshJob = null;
        // The button state and spin animation are reset here, since checkHealth(true) is what
        // disabled and started them.
        this.refreshing = false;
        ServiceFragmentBinding binding = this.binding;
        binding.ivServiceRefresh.clearAnimation();
        ServiceFragmentBinding binding2 = this.binding;
        binding2.btnServiceRefresh.setEnabled(true);
        ServiceFragmentBinding binding3 = this.binding;
        binding3.btnServiceRefresh.setAlpha(1.0f);
        Map healthResults = this.healthResults;
        healthResults.clear();
        this.lastCheckTimes.clear();
        ServicesConfig serviceState = this.serviceState;
        Object obj = serviceState.apiSites;
        Object obj2 = serviceState.webSites;
        ArrayList arrayList = new ArrayList();
        Iterator it = ((Iterable) obj2).iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (((ServiceSite) next).type == EndpointKind.PRIMARY) {
                arrayList.add(next);
            }
        }
        ArrayList services = (ArrayList) CollectionsKt.plus((Collection) obj, (Iterable) arrayList);
        int size = services.size();
        int i = 0;
        while (i < size) {
            Object next = services.get(i);
            i++;
            // Each API site and each primary web site is shown as TIMEOUT, and lastCheckTimes
            // stays empty, so no row shows a duration.
            healthResults.put(((ServiceSite) next).id, HealthStatus.TIMEOUT);
        }
        // Records the moment the offline state was applied, so the "updated at" label shows it.
        this.updatedAt = System.currentTimeMillis();
        this.updateLastUpdated();
        this.updateServiceList(this.selectedServiceMode);
    }

    /**
     * Starts a new round of health checks for all API sites and primary web sites. z shows the
     * busy state on the refresh button and, unlike the plain list redraw, assumes binding is
     * non-null.
     */
    public final void checkHealth(boolean z) {
        ServicesConfig serviceState = this.serviceState;
        Object obj = serviceState.apiSites;
        Object obj2 = serviceState.webSites;
        ArrayList arrayList = new ArrayList();
        Iterator it = ((Iterable) obj2).iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (((ServiceSite) next).type == EndpointKind.PRIMARY) {
                arrayList.add(next);
            }
        }
        ArrayList services = (ArrayList) CollectionsKt.plus((Collection) obj, (Iterable) arrayList);
        // Pre-increment, so j equals the new requestId and is handed to the new runner.
        long j = ++this.requestId;
        Job job = this.refreshJob;
        if (job != null) {
            job.cancel((CancellationException) null);
        }
        int size = services.size();
        for (int i = 0; i < size; i++) {
            ServiceSite serviceItem = (ServiceSite) services.get(i);
            Map healthResults = this.healthResults;
            // Every row shows CHECKING, and its old duration is removed, until the runner reports
            // a result.
            healthResults.put(serviceItem.id, HealthStatus.CHECKING);
            this.lastCheckTimes.remove(serviceItem.id);
        }
        // The redraw is skipped when no view exists, while the check itself still launches.
        if (binding != null) {
            updateServiceList(this.selectedServiceMode);
        }
        // With z the refresh button is disabled and dimmed and the icon spins. onOffline
        // re-enables it and stops the animation.
        if (z) {
            this.refreshing = true;
            ServiceFragmentBinding binding = this.binding;
            binding.btnServiceRefresh.setEnabled(false);
            ServiceFragmentBinding binding2 = this.binding;
            binding2.btnServiceRefresh.setAlpha(0.5f);
            ServiceFragmentBinding binding3 = this.binding;
            binding3.ivServiceRefresh.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.rotate_refresh));
        }
        // The job is kept so the next checkHealth or onOffline can cancel it.
        this.refreshJob = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new HealthCheckRunner(services, j, this));
    }

    /**
     * Builds a copy of the current configuration with the app language and a forced day or night
     * mode. theme_mode 1 means dark; 2 follows the system night bit (uiMode & 0x30 ==
     * UI_MODE_NIGHT_YES); any other value, including the default 0, means light.
     */
    public final Configuration createLocalizedConfiguration() {
        SharedPreferences sharedPreferences = this.prefs;
        int i = sharedPreferences.getInt("theme_mode", 0);
        boolean binaryZip = true;
        if (!(i == 1 || (i == 2 && (getResources().getConfiguration().uiMode & 48) == 32))) {
            binaryZip = false;
        }
        Configuration existingConfig = new Configuration(getResources().getConfiguration());
        existingConfig.setLocale(this.language.getLocale());
        // -49 is ~0x30 and clears the night-mode bits; 32 (UI_MODE_NIGHT_YES) or 16
        // (UI_MODE_NIGHT_NO) is then set. Example: theme_mode 0 on a device in night mode still
        // gets 16, so resources load in their day variants.
        existingConfig.uiMode = (existingConfig.uiMode & -49) | (binaryZip ? 32 : 16);
        return existingConfig;
    }

    /**
     * Themed context used to inflate the fragment layout and to style the settings sheet, so both
     * pick up the app language and the forced night mode.
     */
    public final ContextThemeWrapper createThemedContext() {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(requireContext(), R.style.Theme_BAIChat);
        contextThemeWrapper.applyOverrideConfiguration(createLocalizedConfiguration());
        return contextThemeWrapper;
    }

    /**
     * Resolves a string in the app language rather than the device locale by building a
     * configuration context on each call. The night bits are not overridden here, which does not
     * matter for plain strings.
     */
    public final String getLocalizedString(int i, Object... objArr) {
        Configuration existingConfig = new Configuration(getResources().getConfiguration());
        existingConfig.setLocale(this.language.getLocale());
        Resources resources = requireContext().createConfigurationContext(existingConfig).getResources();
        // With no arguments the raw string is returned; passing an empty array to the formatting
        // overload would still run it through String.format.
        if (objArr.length == 0) {
            String string = resources.getString(i);
            return string;
        }
        String string2 = resources.getString(i, Arrays.copyOf(objArr, objArr.length));
        return string2;
    }

    /**
     * Reloads the locally stored config and redraws the list at once, then starts a fresh health
     * check without the spinner, and finally launches ServiceLoadTask.
     */
    public final void reloadServices() {
        this.environment = Environment2.PROD;
        this.serviceState = repository.loadLocal().config;
        updateLastUpdated();
        updateServiceList(this.selectedServiceMode);
        // The endpoint set is taken from the config just loaded, before any asynchronous work
        // runs, and it is what ServiceLoadTask receives.
        LinkedHashSet linkedHashSet = collectServiceEndpoints(this.serviceState);
        checkHealth(false);
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ServiceLoadTask(this, linkedHashSet));
    }

    // Saves the theme mode and switches the app-wide night mode to match.
    public final void saveThemeMode(int i) {
        SharedPreferences sharedPreferences = this.prefs;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("theme_mode", i);
        edit.apply();
        boolean z = true;
        // Same dark rule as createLocalizedConfiguration: 1 is dark, 2 is dark only when the
        // system is currently in night mode.
        if (!(i == 1 || (i == 2 && (getResources().getConfiguration().uiMode & 48) == 32))) {
            z = false;
        }
        FragmentManager parentFragmentManager = getParentFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_dark", z);
        // Reports the resolved dark flag to the parent fragment manager under
        // "service_theme_changed", so a listener there can react.
        parentFragmentManager.setFragmentResult("service_theme_changed", bundle);
        // Maps the saved mode to AppCompatDelegate values: 1 gives MODE_NIGHT_YES (2), 2 gives
        // MODE_NIGHT_FOLLOW_SYSTEM (-1), and anything else gives MODE_NIGHT_NO (1).
        int i2 = 2;
        if (i != 1) {
            if (i != 2) {
                i2 = 1;
            } else {
                i2 = -1;
            }
        }
        // Setting the default night mode can recreate activities, so it is called only when the
        // value actually changes.
        if (AppCompatDelegate.getDefaultNightMode() != i2) {
            AppCompatDelegate.setDefaultNightMode(i2);
        }
    }

    /**
     * Restyles the whole settings sheet from a themed context, so it matches a new theme mode or
     * configuration without being rebuilt. It then applies the per-option selection state.
     */
    public final void applyAppearanceStyle(
            AppearancePopupBinding binding,
            ContextThemeWrapper themed,
            int savedMode
    ) {
        binding.popupRoot.setBackground(ContextCompat.getDrawable(themed, R.drawable.bg_appearance_popup));
        binding.appearanceGroup.setBackground(ContextCompat.getDrawable(themed, R.drawable.bg_appearance_group));
        binding.languageGroup.setBackground(ContextCompat.getDrawable(themed, R.drawable.bg_appearance_group));
        binding.btnClose.setBackground(ContextCompat.getDrawable(themed, R.drawable.bg_close_circle));

        int textPrimary = themed.getColor(R.color.app_text_primary);

        binding.tvSettingsTitle.setTextColor(textPrimary);
        binding.tvAppearanceTitle.setTextColor(textPrimary);
        binding.tvLanguageTitle.setTextColor(textPrimary);
        binding.tvLanguage.setTextColor(textPrimary);
        binding.tvLanguage.setCompoundDrawableTintList(
                ColorStateList.valueOf(themed.getColor(R.color.language_arrow_tint))
        );

        applyAppearanceSelection(binding, themed, savedMode);
    }

    // The settings sheet's restyle under the name LanguageChangeListener and ClickHandler use.
    public final void applyAppearance(AppearancePopupBinding binding, ContextThemeWrapper themed, int savedMode) {
        applyAppearanceStyle(binding, themed, savedMode);
    }

    public final void applyAppearanceSelection(
            AppearancePopupBinding binding,
            ContextThemeWrapper themed,
            int savedMode
    ) {
        // savedMode 0, 1 and 2 select the light, dark and system cards, matching the modes
        // saveThemeMode stores.
        styleAppearanceOption(this, themed, binding.themeLightCard, savedMode == 0);
        styleAppearanceOption(this, themed, binding.themeDarkCard, savedMode == 1);
        styleAppearanceOption(this, themed, binding.themeSystemCard, savedMode == 2);

        int selectedText = themed.getColor(R.color.setting_text_primary);
        int normalIcon = themed.getColor(R.color.setting_text_secondary);
        int closeIcon = themed.getColor(R.color.icon_close);

        // Only the selected option's label uses the primary text color; the others use the
        // secondary color.
        binding.tvThemeLight.setTextColor(savedMode == 0 ? selectedText : normalIcon);
        binding.tvThemeDark.setTextColor(savedMode == 1 ? selectedText : normalIcon);
        binding.tvThemeSystem.setTextColor(savedMode == 2 ? selectedText : normalIcon);

        // The theme icons always get the selected color, whichever option is active.
        binding.ivThemeLight.setImageTintList(ColorStateList.valueOf(selectedText));
        binding.ivThemeDark.setImageTintList(ColorStateList.valueOf(selectedText));
        binding.ivThemeSystem.setImageTintList(ColorStateList.valueOf(selectedText));
        binding.ivClose.setImageTintList(ColorStateList.valueOf(closeIcon));
    }

    /**
     * Recolors the main screen from a context built with the forced theme, so colors follow
     * theme_mode rather than only the system night mode.
     */
    public final void applyThemeColors() {
        Context context = requireContext().createConfigurationContext(createLocalizedConfiguration());
        ServiceFragmentBinding serviceFragmentBinding = binding;
        serviceFragmentBinding.serviceRoot.setBackgroundColor(context.getColor(R.color.app_background));
        int color = context.getColor(R.color.app_text_primary);
        ServiceFragmentBinding serviceFragmentBinding2 = binding;
        serviceFragmentBinding2.tvServiceTitle.setTextColor(color);
        ServiceFragmentBinding serviceFragmentBinding3 = binding;
        serviceFragmentBinding3.btnServiceRefresh.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_service_language));
        ServiceFragmentBinding serviceFragmentBinding4 = binding;
        serviceFragmentBinding4.ivServiceRefresh.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_refresh));
        ColorStateList z = ContextCompat.getColorStateList(context, R.color.service_icon_color);
        ServiceFragmentBinding serviceFragmentBinding5 = binding;
        serviceFragmentBinding5.ivServiceRefresh.setImageTintList(z);
        ServiceFragmentBinding serviceFragmentBinding6 = binding;
        serviceFragmentBinding6.tvServiceEnvironment.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_service_language));
        int color2 = context.getColor(R.color.app_text_primary);
        ServiceFragmentBinding serviceFragmentBinding7 = binding;
        serviceFragmentBinding7.tvServiceEnvironment.setTextColor(color2);
        ServiceFragmentBinding serviceFragmentBinding8 = binding;
        serviceFragmentBinding8.btnServiceAppearance.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_service_language));
        ServiceFragmentBinding serviceFragmentBinding9 = binding;
        serviceFragmentBinding9.ivServiceAppearance.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_setting));
        ColorStateList z2 = ContextCompat.getColorStateList(context, R.color.service_icon_color);
        ServiceFragmentBinding serviceFragmentBinding10 = binding;
        serviceFragmentBinding10.ivServiceAppearance.setImageTintList(z2);
        int color3 = context.getColor(R.color.app_text_secondary);
        ServiceFragmentBinding serviceFragmentBinding11 = binding;
        serviceFragmentBinding11.tvServiceUpdatedAt.setTextColor(color3);
        ServiceFragmentBinding serviceFragmentBinding12 = binding;
        serviceFragmentBinding12.tvServiceListTitle.setTextColor(color3);
        ServiceFragmentBinding serviceFragmentBinding13 = binding;
        serviceFragmentBinding13.tvAppVersion.setTextColor(color3);
        ServiceFragmentBinding serviceFragmentBinding14 = binding;
        LinearLayout linearLayout = serviceFragmentBinding14.tabServiceMode;
        // Clears any background tint so it does not recolor the GradientDrawable set below.
        ViewCompat.setBackgroundTintList(linearLayout, null);
        float f = getResources().getDisplayMetrics().density;
        ServiceFragmentBinding serviceFragmentBinding15 = binding;
        View view = serviceFragmentBinding15.tabServiceMode;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        // Dimensions are in pixels, so dp values are scaled by density. Example: at density 2.0
        // the corner radius is 16px and the stroke width is 2px.
        gradientDrawable.setCornerRadius(8.0f * f);
        gradientDrawable.setColor(context.getColor(R.color.service_tabs_background));
        // Truncation can give 0 on low-density screens (density 0.75 gives 0), so the stroke is
        // kept at least 1px wide.
        int i = (int) (1.0f * f);
        if (i < 1) {
            i = 1;
        }
        gradientDrawable.setStroke(i, context.getColor(R.color.service_tabs_border));
        view.setBackground(gradientDrawable);
        // false restyles the tabs only; the list is not rebuilt here.
        updateModeTabs(this.selectedServiceMode, false);
    }

    /**
     * Builds a new adapter bound to a localized, theme-forced context and attaches it. The new
     * adapter holds no rows until updateServiceList fills it, so callers follow this with
     * updateServiceList.
     */
    public final void setupServiceAdapter() {
        Context context = requireContext().createConfigurationContext(createLocalizedConfiguration());
        Function1<String, Unit> copyUrlReference = url -> { copyServiceUrl(url); return Unit.INSTANCE; };
        LanguageChangeListener languageChangeListener = new LanguageChangeListener(this);
        ServiceActionCallback actionCallback = new ServiceActionCallback(2, this);
        this.serviceSiteAdapter = new ServiceListAdapter(context, copyUrlReference, languageChangeListener, actionCallback);
        ServiceFragmentBinding serviceFragmentBinding = binding;
        RecyclerView recyclerView = serviceFragmentBinding.serviceListContainer;
        ServiceListAdapter serviceListAdapter = serviceSiteAdapter;
        recyclerView.setAdapter(serviceListAdapter);
    }

    // Puts a row's URL on the clipboard as plain text (the row's copy button).
    public final void copyServiceUrl(String url) {
        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
    }

    /**
     * Highlights the tab for mode i and, when z is true, rebuilds the list for that mode. Only
     * values above 1 are clamped, so 5 becomes 1, while a negative value selects neither tab.
     */
    public final void updateModeTabs(int i, boolean z) {
        this.selectedServiceMode = RangesKt.coerceAtMost(i, 1);
        final Context context = requireContext().createConfigurationContext(createLocalizedConfiguration());
        int color = context.getColor(R.color.service_title_color);
        int color2 = context.getColor(R.color.service_secondary_text);
        ServiceFragmentBinding serviceFragmentBinding = binding;
        ServiceFragmentBinding serviceFragmentBinding2 = binding;
        // List position matches mode numbers: index 0 is the API tab and index 1 is the Web tab.
        Iterator it = CollectionsKt.listOf(new TextView[]{serviceFragmentBinding.tvServiceModeApi, serviceFragmentBinding2.tvServiceModeWeb}).iterator();
        int index = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int nextIndex = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            TextView textView = (TextView) next;
            boolean z2 = index == this.selectedServiceMode;
            textView.setSelected(z2);
            // Unselected tabs get no background, so the container's rounded outline from
            // applyThemeColors shows through.
            textView.setBackground(z2 ? ContextCompat.getDrawable(context, R.drawable.bg_service_mode_tab_selected) : null);
            textView.setTextColor(z2 ? color : color2);
            index = nextIndex;
        }
        if (z) {
            updateServiceList(this.selectedServiceMode);
        }
    }

    /**
     * Fills the settings sheet's texts in the app language and mirrors its layout for
     * right-to-left languages.
     */
    public final void bindAppearanceTexts(AppearancePopupBinding binding) {
        View root = binding.popupRoot;
        TextView tvTheme = binding.tvThemeSystem;
        TextView tvDark = binding.tvThemeDark;
        TextView tvLight = binding.tvThemeLight;

        // 1 is LAYOUT_DIRECTION_RTL and 0 is LAYOUT_DIRECTION_LTR.
        root.setLayoutDirection(language.isRtl() ? 1 : 0);

        binding.tvAppearanceTitle.setText(
                getLocalizedString(R.string.service_appearance_title)
        );
        binding.tvLanguageTitle.setText(
                getLocalizedString(R.string.service_language_title)
        );
        binding.tvLanguage.setText(language.displayName);
        binding.tvLanguage.setTypeface(
                language == AppLanguage.ENGLISH || language == AppLanguage.CHINESE
                        ? Typeface.SERIF
                        : Typeface.DEFAULT,
                Typeface.NORMAL
        );

        binding.tvSettingsTitle.setText(
                getLocalizedString(R.string.service_settings_title)
        );
        tvLight.setText(
                getLocalizedString(R.string.service_theme_light)
        );
        tvDark.setText(
                getLocalizedString(R.string.service_theme_dark)
        );
        tvTheme.setText(
                getLocalizedString(R.string.service_theme_system)
        );

        binding.btnClose.setContentDescription(
                getLocalizedString(R.string.close)
        );

        // These run after the labels are set, so each theme option's content description is its
        // label in the current language.
        binding.optionThemeLight.setContentDescription(tvLight.getText());
        binding.optionThemeDark.setContentDescription(tvDark.getText());
        binding.optionThemeSystem.setContentDescription(tvTheme.getText());
    }

    /**
     * Reapplies direction, labels and fonts for the current language. It ends by refreshing the
     * timestamp and the list, so calling it alone is enough after a language change.
     */
    public final void updateTexts() {
        int i;
        int i2 = language.isRtl() ? 1 : 0;
        ServiceFragmentBinding serviceFragmentBinding = binding;
        serviceFragmentBinding.serviceRoot.setLayoutDirection(i2);
        // 4 is TEXT_DIRECTION_RTL and 3 is TEXT_DIRECTION_LTR.
        if (i2 != 0) {
            i = 4;
        } else {
            i = 3;
        }
        ServiceFragmentBinding serviceFragmentBinding2 = binding;
        serviceFragmentBinding2.tvServiceTitle.setTextDirection(i);
        ServiceFragmentBinding serviceFragmentBinding3 = binding;
        serviceFragmentBinding3.tvServiceUpdatedAt.setTextDirection(i);
        ServiceFragmentBinding serviceFragmentBinding4 = binding;
        serviceFragmentBinding4.tvServiceListTitle.setTextDirection(i);
        ServiceFragmentBinding serviceFragmentBinding5 = binding;
        // The environment label and version always stay left-to-right, since they hold a URL and a
        // version string.
        serviceFragmentBinding5.tvServiceEnvironment.setTextDirection(3);
        ServiceFragmentBinding serviceFragmentBinding6 = binding;
        serviceFragmentBinding6.tvAppVersion.setTextDirection(3);
        ServiceFragmentBinding serviceFragmentBinding7 = binding;
        serviceFragmentBinding7.tvServiceTitle.setText(getLocalizedString(R.string.service_title));
        ServiceFragmentBinding serviceFragmentBinding8 = binding;
        serviceFragmentBinding8.btnServiceRefresh.setContentDescription(getLocalizedString(R.string.service_refresh));
        ServiceFragmentBinding serviceFragmentBinding9 = binding;
        serviceFragmentBinding9.btnServiceAppearance.setContentDescription(getLocalizedString(R.string.service_appearance_button));
        ServiceFragmentBinding serviceFragmentBinding10 = binding;
        TextViews.setMuted(serviceFragmentBinding10.tvServiceTitle, language != AppLanguage.ENGLISH);
        ServiceFragmentBinding serviceFragmentBinding11 = binding;
        AppCompatTextView appCompatTextView = serviceFragmentBinding11.tvServiceTitle;
        String localizedString = getLocalizedString(R.string.app_name);
        CharSequence charSequence = appCompatTextView.getText();
        // Finds the app name inside the localized title text; when it is absent, the title keeps
        // the default font.
        int start = StringsKt.indexOf(charSequence, localizedString, 0, false);
        // Sets the app name inside the title in its own font.
        if (start >= 0) {
            Context context = appCompatTextView.getContext();
            Typeface typeface;
            // A restricted context cannot load font resources, so the custom font is skipped.
            if (context.isRestricted()) {
                typeface = null;
            } else {
                typeface = ResourcesCompat.getFont(context, R.font.kefa_iii);
            }
            if (typeface != null) {
                SpannableString spannableString = new SpannableString(appCompatTextView.getText());
                // The span covers exactly the app name. Example: a 7-character name found at index
                // 4 spans 4 to 11. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either
                // edge is not styled.
                spannableString.setSpan(new TypefaceSpan(typeface), start, localizedString.length() + start, 33);
                appCompatTextView.setText(spannableString);
            }
        }
        ServiceFragmentBinding serviceFragmentBinding12 = binding;
        serviceFragmentBinding12.tvServiceEnvironment.setText("URL: ".concat(apiEndpoints.baseUrl));
        ServiceFragmentBinding serviceFragmentBinding13 = binding;
        TextView textView2 = serviceFragmentBinding13.tvServiceEnvironment;
        ServiceFragmentBinding serviceFragmentBinding14 = binding;
        textView2.setContentDescription(serviceFragmentBinding14.tvServiceEnvironment.getText());
        ServiceFragmentBinding serviceFragmentBinding15 = binding;
        TextViews.setMuted(serviceFragmentBinding15.tvServiceEnvironment, language != AppLanguage.ENGLISH);
        ServiceFragmentBinding serviceFragmentBinding16 = binding;
        serviceFragmentBinding16.tvServiceModeApi.setText(getLocalizedString(R.string.service_tab_api));
        ServiceFragmentBinding serviceFragmentBinding17 = binding;
        serviceFragmentBinding17.tvServiceModeWeb.setText(getLocalizedString(R.string.service_tab_web));
        updateLastUpdated();
        updateServiceList(this.selectedServiceMode);
    }

    /**
     * Shows the time held in updatedAt as "yyyy-MM-dd HH:mm:ss". The timestamp uses the device
     * default locale, while the surrounding sentence uses the app language.
     */
    public final void updateLastUpdated() {
        BidiFormatter formatter;
        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(this.updatedAt));
        boolean isRtl = this.language.isRtl();

        // The BidiFormatter is chosen for the app language's direction, and unicodeWrap isolates
        // the timestamp, so its digits, dashes and colons keep their order inside a right-to-left
        // sentence.
        if (isRtl) {
            formatter = BidiFormatter.getInstance(true);
        } else {
            formatter = BidiFormatter.getInstance(false);
        }
        String date;
        if (format != null) {
            date = formatter.unicodeWrap(format);
        } else {
            date = null;
        }

        ServiceFragmentBinding binding = this.binding;
        binding.tvServiceUpdatedAt.setText(
                getLocalizedString(
                        R.string.service_updated_at,
                        date
                )
        );

        ServiceFragmentBinding binding2 = this.binding;
        binding2.tvServiceUpdatedAt.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Builds the rows for one tab: mode 1 lists primary web sites, and any other value lists API
     * sites. Each row pairs a site with its entry in healthResults and lastCheckTimes; a missing
     * entry yields null.
     */
    public final void updateServiceList(int serviceMode) {
        TextView listTitle = this.binding.tvServiceListTitle;
        boolean z = true;
        listTitle.setText(getLocalizedString(serviceMode == 1 ? R.string.service_web_base_url : R.string.service_api_base_url));
        Object iterable;
        if (serviceMode == 1) {
            Object obj = this.serviceState.webSites;
            ArrayList primarySites = new ArrayList();
            iterable = primarySites;
            Iterator it = ((Iterable) obj).iterator();
            while (it.hasNext()) {
                Object next = it.next();
                if (((ServiceSite) next).type == EndpointKind.PRIMARY) {
                    primarySites.add(next);
                }
            }
        } else {
            iterable = this.serviceState.apiSites;
        }
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable) iterable, 10));
        for (Iterator it2 = ((Iterable) iterable).iterator(); it2.hasNext();) {
            ServiceSite serviceItem = (ServiceSite) it2.next();
            arrayList.add(new ServiceSiteItem(serviceItem, (HealthStatus) this.healthResults.get(serviceItem.id), (Long) this.lastCheckTimes.get(serviceItem.id)));
        }
        KeyComparator statusOrdering = new KeyComparator(0, this);
        // The rows are sorted with two nested KeyComparator instances; CollectionsKt.sortedWith
        // returns a new list and is stable for equal keys.
        List sorted = CollectionsKt.sortedWith(arrayList, new KeyComparator(1, statusOrdering));
        ServiceListAdapter serviceListAdapter = this.serviceSiteAdapter;
        AppLanguage language = this.language;
        // Rows are dimmed for every language except English; z is reused as that flag.
        if (language == AppLanguage.ENGLISH) {
            z = false;
        }
        boolean rtl = language.isRtl();
        ArrayList arrayList2 = serviceListAdapter.items;
        // stableId moves only when the sorted rows differ from what the adapter already shows, so
        // a redraw with identical data keeps it unchanged.
        if (!arrayList2.equals(sorted)) {
            serviceListAdapter.stableId += 1L;
        }
        serviceListAdapter.dimInactive = z;
        serviceListAdapter.rtl = rtl;
        // The adapter's own list is cleared and refilled in place, so the adapter keeps the same
        // list instance it already holds.
        arrayList2.clear();
        arrayList2.addAll(sorted);
        serviceListAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.binding == null) return;
        applyThemeColors();
        AppearancePopupBinding appearanceBinding = this.appearanceBinding;
        if (appearanceBinding != null) {
            applyAppearanceStyle(
                    appearanceBinding,
                    createThemedContext(),
                    this.prefs.getInt("theme_mode", 0)
            );
        }
        // The adapter is recreated so its context carries the new configuration; the
        // updateServiceList call after it refills the empty adapter.
        setupServiceAdapter();
        updateModeTabs(this.selectedServiceMode, false);
        updateServiceList(this.selectedServiceMode);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A restored tab index is clamped to at most 1; a fresh start uses the API tab.
        this.selectedServiceMode = bundle != null ? RangesKt.coerceAtMost(bundle.getInt(KEY_SERVICE_MODE, 0), 1) : 0;
        this.servicesClient = ServicesClientFactory.create();

        // 0 is Context.MODE_PRIVATE. These preferences hold theme_mode and the saved language.
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("services_config", 0);
        this.prefs = sharedPreferences;
        this.language = PrefKeys.readLanguage(sharedPreferences);
        // The result listener is bound to this fragment's lifecycle, so language changes posted
        // under "service_ui_language_changed" reach LanguageChangeListener only while the fragment
        // is active.
        getParentFragmentManager().setFragmentResultListener("service_ui_language_changed", this, new LanguageChangeListener(this));
        Context applicationContext = requireContext().getApplicationContext();
        SharedPreferences sharedPreferences2 = this.prefs;
        NetworkCache client = this.servicesClient;
        // Built from the application context, so it holds no reference to this fragment's context.
        // It needs prefs and servicesClient, which are assigned above.
        this.repository = new ServicesRepository(applicationContext, sharedPreferences2, client);
        this.environment = Environment2.PROD;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The inflater is cloned with the themed, localized context, so the layout resolves
        // resources in the app language and the forced theme.
        LayoutInflater inflater = layoutInflater.cloneInContext(createThemedContext());
        View inflate = inflater.inflate(R.layout.fragment_service_availability, viewGroup, false);
        // i2 always holds the id of the view being looked up, so when a lookup returns null the
        // exception below names the first missing view.
        int i2 = R.id.btn_service_appearance;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(inflate, R.id.btn_service_appearance);
        if (frameLayout != null) {
            i2 = R.id.btn_service_refresh;
            FrameLayout frameLayout2 = (FrameLayout) ViewBindings.findChildViewById(inflate, R.id.btn_service_refresh);
            if (frameLayout2 != null) {
                i2 = R.id.iv_service_appearance;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(inflate, R.id.iv_service_appearance);
                if (imageView != null) {
                    i2 = R.id.iv_service_refresh;
                    ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(inflate, R.id.iv_service_refresh);
                    if (imageView2 != null) {
                        FrameLayout frameLayout3 = (FrameLayout) inflate;
                        i2 = R.id.service_header;
                        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(inflate, R.id.service_header);
                        if (linearLayout != null) {
                            i2 = R.id.service_list_container;
                            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(inflate, R.id.service_list_container);
                            if (recyclerView != null) {
                                i2 = R.id.tab_service_mode;
                                LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(inflate, R.id.tab_service_mode);
                                if (linearLayout2 != null) {
                                    i2 = R.id.tv_app_version;
                                    TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.tv_app_version);
                                    if (textView != null) {
                                        i2 = R.id.tv_service_environment;
                                        TextView textView2 = (TextView) ViewBindings.findChildViewById(inflate, R.id.tv_service_environment);
                                        if (textView2 != null) {
                                            i2 = R.id.tv_service_list_title;
                                            TextView textView3 = (TextView) ViewBindings.findChildViewById(inflate, R.id.tv_service_list_title);
                                            if (textView3 != null) {
                                                i2 = R.id.tv_service_mode_api;
                                                TextView textView4 = (TextView) ViewBindings.findChildViewById(inflate, R.id.tv_service_mode_api);
                                                if (textView4 != null) {
                                                    i2 = R.id.tv_service_mode_web;
                                                    TextView textView5 = (TextView) ViewBindings.findChildViewById(inflate, R.id.tv_service_mode_web);
                                                    if (textView5 != null) {
                                                        i2 = R.id.tv_service_title;
                                                        AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(inflate, R.id.tv_service_title);
                                                        if (appCompatTextView != null) {
                                                            i2 = R.id.tv_service_updated_at;
                                                            TextView textView6 = (TextView) ViewBindings.findChildViewById(inflate, R.id.tv_service_updated_at);
                                                            if (textView6 != null) {
                                                                // The root FrameLayout is passed twice, once as the
                                                                // binding root and once as serviceRoot.
                                                                this.binding = new ServiceFragmentBinding(frameLayout3, frameLayout, frameLayout2, imageView, imageView2, frameLayout3, recyclerView, linearLayout2, textView, textView2, textView3, textView4, textView5, appCompatTextView, textView6);
                                                                return frameLayout3;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required view is absent from the inflated layout.
        String resourceName = inflate.getResources().getResourceName(i2);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        AppCompatDialog appearanceDialog = this.appearancePopup;
        if (appearanceDialog != null) {
            appearanceDialog.dismiss();
        }
        this.appearancePopup = null;
        AppCompatDialog languageDialog = this.languagePopup;
        if (languageDialog != null) {
            languageDialog.dismiss();
        }
        this.languagePopup = null;
        this.appearanceBinding = null;
        this.refreshJob = null;
        this.refreshing = false;
        CoroutineScopeKt.cancel(this.scope, null);
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        // Picks up a language saved elsewhere while this fragment was paused, and redraws texts
        // only when the language actually changed and a view exists.
        super.onResume();
        AppLanguage language = PrefKeys.readLanguage(this.prefs);
        if (this.language != language) {
            this.language = language;
            if (this.binding != null) {
                updateTexts();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Only the selected tab is persisted; health results and the config are rebuilt by
        // reloadServices after recreation.
        bundle.putInt(KEY_SERVICE_MODE, this.selectedServiceMode);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // A new scope is needed because onDestroyView cancelled the previous one when an earlier
        // view was torn down.
        CompletableJob job = SupervisorKt.SupervisorJob(null);
        this.scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getMain().getImmediate()));

        setupServiceAdapter();

        ServiceFragmentBinding binding = this.binding;
        // The adapter is attached before the layout manager; the RecyclerView lays out rows once
        // both are present.
        binding.serviceListContainer.setLayoutManager(new LinearLayoutManager(requireContext()));

        applyThemeColors();

        ServiceFragmentBinding binding2 = this.binding;
        // Each clickable view gets its own ServiceClickListener with a distinct integer: 0 for the
        // API tab, 1 for the Web tab, 2 for refresh, 3 for appearance and 4 for the environment
        // label.
        binding2.tvServiceModeApi.setOnClickListener(new ServiceClickListener(this, 0));

        ServiceFragmentBinding binding3 = this.binding;
        binding3.tvServiceModeWeb.setOnClickListener(new ServiceClickListener(this, 1));

        ServiceFragmentBinding binding4 = this.binding;
        binding4.btnServiceRefresh.setOnClickListener(new ServiceClickListener(this, 2));

        ServiceFragmentBinding binding5 = this.binding;
        binding5.btnServiceAppearance.setOnClickListener(new ServiceClickListener(this, 3));

        ServiceFragmentBinding binding6 = this.binding;
        // 8 is View.GONE, so the environment label takes no space even though its click listener
        // is set.
        binding6.tvServiceEnvironment.setVisibility(8);

        ServiceFragmentBinding binding7 = this.binding;
        binding7.tvServiceEnvironment.setOnClickListener(new ServiceClickListener(this, 4));

        ServiceFragmentBinding binding8 = this.binding;
        binding8.tvAppVersion.setText("V1.3.0");
        // updateTexts and updateModeTabs(..., true) each rebuild the list; reloadServices then
        // loads the stored config and starts the first health check.
        updateTexts();
        updateLastUpdated();
        updateModeTabs(this.selectedServiceMode, true);
        reloadServices();
        // The retry loop is launched last, on the fresh scope, so the destroy path cancels it
        // together with the other coroutines.
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RetryLoopContinuation(this));
    }
}
