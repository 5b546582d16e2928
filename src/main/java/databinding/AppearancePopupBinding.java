/*
 * Keeps the settings sheet's views as public final fields, set once in the constructor, with no
 * lookup or check of its own. The three theme choices follow one pattern: an option row
 * (optionTheme*), an icon card (theme*Card) with its image (ivTheme*), and a label (tvTheme*).
 * Code that marks one theme as chosen therefore touches the same four fields for each choice.
 * AppearanceBinding extends this class and only forwards its arguments, which is why the class is
 * not final.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of popup_service_appearance, the settings sheet: the Light / Dark / System options (each an option
 * row with an icon card and a label), the language row and the close button.
 */
public class AppearancePopupBinding {
    public final LinearLayout popupRoot;
    public final LinearLayout appearanceGroup;
    /**
     * btnClose is the tappable frame; ivClose is the image drawn inside it.
     */
    public final FrameLayout btnClose;
    public final ImageView ivClose;
    public final ImageView ivThemeDark;
    public final ImageView ivThemeLight;
    public final ImageView ivThemeSystem;
    public final LinearLayout languageGroup;
    public final LinearLayout optionThemeDark;
    public final LinearLayout optionThemeLight;
    public final LinearLayout optionThemeSystem;
    public final FrameLayout themeDarkCard;
    public final FrameLayout themeLightCard;
    public final FrameLayout themeSystemCard;
    public final TextView tvAppearanceTitle;
    public final TextView tvLanguage;
    public final TextView tvLanguageTitle;
    public final TextView tvSettingsTitle;
    public final TextView tvThemeDark;
    public final TextView tvThemeLight;
    public final TextView tvThemeSystem;

    /**
     * After popupRoot, the parameters come in alphabetical order of field name, and
     * AppearanceBinding forwards them in that same order. Because neighbouring parameters often
     * share a type, a swapped argument compiles without error, so keep both constructors in step.
     */
    public AppearancePopupBinding(LinearLayout popupRoot, LinearLayout appearanceGroup, FrameLayout btnClose,
            ImageView ivClose, ImageView ivThemeDark, ImageView ivThemeLight, ImageView ivThemeSystem,
            LinearLayout languageGroup, LinearLayout optionThemeDark, LinearLayout optionThemeLight,
            LinearLayout optionThemeSystem, FrameLayout themeDarkCard, FrameLayout themeLightCard,
            FrameLayout themeSystemCard, TextView tvAppearanceTitle, TextView tvLanguage, TextView tvLanguageTitle,
            TextView tvSettingsTitle, TextView tvThemeDark, TextView tvThemeLight, TextView tvThemeSystem) {
        this.popupRoot = popupRoot;
        this.appearanceGroup = appearanceGroup;
        this.btnClose = btnClose;
        this.ivClose = ivClose;
        this.ivThemeDark = ivThemeDark;
        this.ivThemeLight = ivThemeLight;
        this.ivThemeSystem = ivThemeSystem;
        this.languageGroup = languageGroup;
        this.optionThemeDark = optionThemeDark;
        this.optionThemeLight = optionThemeLight;
        this.optionThemeSystem = optionThemeSystem;
        this.themeDarkCard = themeDarkCard;
        this.themeLightCard = themeLightCard;
        this.themeSystemCard = themeSystemCard;
        this.tvAppearanceTitle = tvAppearanceTitle;
        this.tvLanguage = tvLanguage;
        this.tvLanguageTitle = tvLanguageTitle;
        this.tvSettingsTitle = tvSettingsTitle;
        this.tvThemeDark = tvThemeDark;
        this.tvThemeLight = tvThemeLight;
        this.tvThemeSystem = tvThemeSystem;
    }
}
