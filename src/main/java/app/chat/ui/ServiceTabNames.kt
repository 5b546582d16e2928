/*
 * Gives ChatFragment, its binding and several service-tab types second names, as typealiases and
 * as extension members that only forward to existing fields and methods.
 */
package app.chat.ui

import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.ServiceFragmentBinding
import service.ChatFragment

// The other names the Kotlin files use for the service tab's classes and members.

typealias SettingsFragment = ChatFragment
typealias ServiceItem = ServiceSite
typealias ServiceLanguage = AppLanguage
typealias LanguageOptionListener = LanguageOptionClickListener
typealias DialogCloseListener = DismissClickListener
typealias DialogShowListener = PopupShowListener

/**
 * Returns requestId as it stands; no time is computed here.
 */
internal val ChatFragment.lastRequestTime: Long
    get() = requestId

internal val ChatFragment.healthResponseTimes: MutableMap<Any?, Any?>
    get() = lastCheckTimes

internal var ChatFragment.healthServices: ServicesConfig
    get() = serviceState
    set(value) {
        // The setter writes serviceState, so assigning healthServices replaces the fragment's
        // config.
        serviceState = value
    }

/** The language sheet (the fragment keeps it in appearancePopup). */
internal var ChatFragment.languageDialog: BottomSheetDialog?
    get() = appearancePopup
    set(value) {
        // Assigning null through this property clears appearancePopup.
        appearancePopup = value
    }

internal val ChatFragment.serviceLanguage: AppLanguage
    get() = language

/**
 * Forwards mode to saveThemeMode and returns its result.
 */
internal fun ChatFragment.setAppearanceMode(mode: Int) = saveThemeMode(mode)

internal fun ChatFragment.themedContext(): ContextThemeWrapper = createThemedContext()

internal fun ChatFragment.localizedString(id: Int): String = getLocalizedString(id)

internal val ServiceFragmentBinding.refreshIcon: ImageView
    get() = ivServiceRefresh

internal val ServiceFragmentBinding.refreshButton: FrameLayout
    get() = btnServiceRefresh
