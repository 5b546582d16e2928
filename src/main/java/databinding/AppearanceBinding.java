/*
 * Gives the settings sheet's view holder a second type name. It adds no fields and no behaviour,
 * and passes all twenty-one views straight to AppearancePopupBinding, which stores them. Code
 * typed against either class reads the same fields, so a change to the sheet's views is made once,
 * in the parent.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The settings sheet's binding under the name the sheet's listeners use. */
public final class AppearanceBinding extends AppearancePopupBinding {

    public AppearanceBinding(LinearLayout popupRoot, LinearLayout appearanceGroup, FrameLayout btnClose,
            ImageView ivClose, ImageView ivThemeDark, ImageView ivThemeLight, ImageView ivThemeSystem,
            LinearLayout languageGroup, LinearLayout optionThemeDark, LinearLayout optionThemeLight,
            LinearLayout optionThemeSystem, FrameLayout themeDarkCard, FrameLayout themeLightCard,
            FrameLayout themeSystemCard, TextView tvAppearanceTitle, TextView tvLanguage, TextView tvLanguageTitle,
            TextView tvSettingsTitle, TextView tvThemeDark, TextView tvThemeLight, TextView tvThemeSystem) {
        // The argument order must match the parent constructor exactly. Several neighbouring
        // parameters share a type (the three ImageViews, the FrameLayout cards), so a swapped pair
        // would still compile but bind the wrong view.
        super(popupRoot, appearanceGroup, btnClose, ivClose, ivThemeDark, ivThemeLight, ivThemeSystem, languageGroup,
                optionThemeDark, optionThemeLight, optionThemeSystem, themeDarkCard, themeLightCard, themeSystemCard,
                tvAppearanceTitle, tvLanguage, tvLanguageTitle, tvSettingsTitle, tvThemeDark, tvThemeLight,
                tvThemeSystem);
    }
}
