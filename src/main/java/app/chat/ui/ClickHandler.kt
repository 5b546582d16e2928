/*
 * Handles clicks for one listener class whose integer kind chooses the action. Kinds 0, 1 and 2
 * set an appearance mode on a SettingsFragment and reapply it to a SettingsPanel. Kind 3 builds
 * and shows a bottom-sheet language picker. Any other kind passes a ServiceSiteItem's site URL to
 * a ServiceListAdapter's repository callback. Because target and arg are typed Any and cast inside
 * each branch, a pair that doesn't match its kind throws ClassCastException only when the view is
 * clicked. The picker dismisses any sheet held in the fragment's languageDialog field, then stores
 * its own sheet there.
 */
package app.chat.ui

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import app.chat.settings.SettingsPanel
import com.lorvito.chat.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import service.ChatFragment

/** Click listener shared by several views; [kind] selects the action. */
class ClickHandler(
    private val target: Any,
    private val arg: Any,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            // Kinds 0 to 2 differ only in the mode number, which goes both to setAppearanceMode
            // and to applyAppearance.
            0 -> {
                val fragment = target as SettingsFragment
                val panel = arg as SettingsPanel
                fragment.setAppearanceMode(0)
                fragment.applyAppearance(panel, fragment.themedContext(), 0)
            }
            1 -> {
                val fragment = target as SettingsFragment
                val panel = arg as SettingsPanel
                fragment.setAppearanceMode(1)
                fragment.applyAppearance(panel, fragment.themedContext(), 1)
            }
            2 -> {
                val fragment = target as SettingsFragment
                val panel = arg as SettingsPanel
                fragment.setAppearanceMode(2)
                fragment.applyAppearance(panel, fragment.themedContext(), 2)
            }
            3 -> {
                val fragment = target as SettingsFragment
                val panel = arg as SettingsPanel
                // Closes a previously stored sheet first, so repeated clicks don't stack sheets;
                // the field gets the new sheet further down.
                fragment.languageDialog?.dismiss()
                val context: ContextThemeWrapper = fragment.themedContext()
                val root = LayoutInflater.from(context).inflate(R.layout.popup_service_language, null, false)
                // missingId always holds the ID of the next required view to look up, and each
                // successful lookup moves it on. If btn_language_back and iv_language_back are
                // found but language_list is not, the code falls through with missingId equal to
                // language_list, and the exception names that view.
                var missingId = R.id.btn_language_back
                val backButton = ViewBindings.findChildViewById<FrameLayout>(root, R.id.btn_language_back)
                if (backButton != null) {
                    missingId = R.id.iv_language_back
                    val backIcon = ViewBindings.findChildViewById<ImageView>(root, R.id.iv_language_back)
                    if (backIcon != null) {
                        missingId = R.id.language_list
                        val languageList = ViewBindings.findChildViewById<LinearLayout>(root, R.id.language_list)
                        if (languageList != null) {
                            missingId = R.id.tv_language_dialog_title
                            val title = ViewBindings.findChildViewById<TextView>(root, R.id.tv_language_dialog_title)
                            if (title != null) {
                                val rootLayout = root as LinearLayout
                                // RTL sets the root layout direction and, below, mirrors the back
                                // icon.
                                val rtl = fragment.serviceLanguage.isRtl()
                                rootLayout.layoutDirection =
                                    if (rtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
                                title.text = fragment.localizedString(R.string.service_language_title)
                                val current = fragment.serviceLanguage
                                title.setTypeface(
                                    if (current != ServiceLanguage.ENGLISH && current != ServiceLanguage.CHINESE) {
                                        Typeface.DEFAULT
                                    } else {
                                        Typeface.SERIF
                                    },
                                    Typeface.NORMAL
                                )
                                backButton.contentDescription = fragment.localizedString(R.string.close)
                                // scaleX of -1 flips the icon horizontally for RTL; 1 keeps it as
                                // drawn.
                                backIcon.scaleX = if (rtl) -1.0f else 1.0f
                                backIcon.imageTintList = ColorStateList.valueOf(context.getColor(R.color.icon_close))
                                val dialog = BottomSheetDialog(context)
                                dialog.setContentView(rootLayout)
                                // The sheet opens fully expanded, and skipCollapsed makes a drag
                                // down hide it instead of stopping at the collapsed height.
                                dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                                dialog.behavior.skipCollapsed = true
                                // Adds one row per ServiceLanguage entry, in enum order. Each row
                                // is inflated against languageList for its layout params but isn't
                                // attached until addView.
                                for (language in ServiceLanguage.entries) {
                                    val option = LayoutInflater.from(context)
                                        .inflate(R.layout.item_service_language, languageList, false) as TextView
                                    option.text = language.displayName
                                    if (language == ServiceLanguage.ENGLISH || language == ServiceLanguage.CHINESE) {
                                        option.typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL)
                                    }
                                    // The row for the fragment's current language is selected, and
                                    // its background drawable follows that selection.
                                    option.isSelected = language == fragment.serviceLanguage
                                    option.background = ContextCompat.getDrawable(
                                        context,
                                        if (option.isSelected) R.drawable.bg_language_option_selected
                                        else R.drawable.bg_appearance_option
                                    )
                                    option.setOnClickListener(LanguageOptionListener(language, fragment, panel, dialog))
                                    languageList.addView(option)
                                }
                                backButton.setOnClickListener(DialogCloseListener(dialog, 1))
                                // The sheet is stored before show, so the next kind-3 click can
                                // dismiss it.
                                fragment.languageDialog = dialog
                                dialog.setOnDismissListener(DialogDismissListener(fragment, dialog, 1))
                                dialog.setOnShowListener(DialogShowListener(dialog, 1))
                                dialog.show()
                                // Returning skips the throw below, which is reached only when one
                                // of the four lookups returned null.
                                return
                            }
                        }
                    }
                }
                // getResourceName turns the numeric ID into a readable resource name for the
                // exception message.
                val resourceName = root.resources.getResourceName(missingId)
                throw NullPointerException("Missing required view with ID: $resourceName")
            }
            else -> {
                // Every kind other than 0 to 3 lands here.
                val adapter = target as ServiceListAdapter
                val item = arg as ServiceSiteItem
                adapter.repository.invoke(item.site.url)
            }
        }
    }
}
