/*
 * Handles clicks for the service screen's controls, sending each to ChatFragment according to the
 * kind given at construction. Kind 3 builds the settings sheet by hand: it inflates
 * popup_service_appearance with the fragment's themed context, looks up twenty views into an
 * AppearanceBinding, fills texts and styling from the saved theme_mode, then shows a
 * BottomSheetDialog whose close button and option rows get their own listeners. The fragment keeps
 * the open dialog in languagePopup and the binding in appearanceBinding, both replaced on every
 * opening, and the dialog's dismissal goes to DialogDismissListener.
 */
package app.chat.ui;

import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.lorvito.chat.R;

import databinding.AppearanceBinding;
import util.PrefKeys;

import kotlin.jvm.internal.Intrinsics;

import service.ChatFragment;

/**
 * One listener class serves several controls, chosen by kind. 0 and 1 switch the mode tab, 2 runs
 * a health check, 3 opens the appearance and language sheet, and any other kind does nothing.
 */
public final class ServiceClickListener implements View.OnClickListener {
    /**
     * Set once in the constructor; it fixes which branch of onClick every click runs, so one
     * instance serves one control.
     */
    public final int kind;
    /**
     * The fragment all branches act on; kind 3 also reads its prefs and writes its languagePopup
     * and appearanceBinding fields.
     */
    public final ChatFragment fragment;

    /**
     * The fragment comes first and the kind second; ServiceClickListener(fragment, 2), for
     * example, builds the health-check listener.
     */
    public ServiceClickListener(ChatFragment chatFragment, int i) {
        this.kind = i;
        this.fragment = chatFragment;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 2 make one fragment call each and return, all passing true.
        switch (this.kind) {
            case 0:
                // The kind is passed on as the tab index, so kind 0 selects tab 0 and kind 1 tab
                // 1.
                this.fragment.updateModeTabs(0, true);
                return;
            case 1:
                this.fragment.updateModeTabs(1, true);
                return;
            case 2:
                // Only this kind starts a health check; it passes true as the mode tabs do.
                this.fragment.checkHealth(true);
                return;
            case 3: {
                ChatFragment chatFragment = this.fragment;
                // Any sheet still open is dismissed first. languagePopup is then overwritten, so
                // only one sheet is tracked at a time.
                AppCompatDialog popupWindow = chatFragment.languagePopup;
                // Null on the first opening, so nothing is dismissed. Android posts a dialog's
                // dismiss callback to the main thread, so the earlier sheet's
                // DialogDismissListener runs after this click has finished, when languagePopup
                // already points at the new sheet; that listener receives the earlier dialog.
                if (popupWindow != null) {
                    // Calling dismiss on a sheet that is already closed has no effect, so no
                    // showing check is needed.
                    popupWindow.dismiss();
                }
                // This one themed context is used for inflation, for applyAppearanceStyle and for
                // the BottomSheetDialog, so the views, the style pass and the dialog window share
                // a theme.
                ContextThemeWrapper themed = chatFragment.createThemedContext();
                // Inflated with the themed context so the sheet's views follow the current theme.
                // With a null parent and attachToRoot false, the root stays unattached until
                // setContentView.
                View inflate = LayoutInflater.from(themed).inflate(R.layout.popup_service_appearance, null, false);
                // i always holds the id currently being looked up. When a lookup returns null, the
                // exception at the end names that first missing view.
                int i = R.id.appearance_group;
                // The lookups run in alphabetical order of the id names, from appearance_group to
                // tv_theme_system, so the error names the first missing id in that order. A view
                // found with the wrong type throws ClassCastException at its cast instead of
                // reaching the missing-view error.
                LinearLayout linearLayout = (LinearLayout) PrefKeys.findChildView(inflate, R.id.appearance_group);
                if (linearLayout != null) {
                    // i moves to the next id before each lookup, so after a failed lookup it still
                    // names the view that was not found.
                    i = R.id.btn_appearance_close;
                    FrameLayout frameLayout = (FrameLayout) PrefKeys.findChildView(inflate, R.id.btn_appearance_close);
                    if (frameLayout != null) {
                        i = R.id.iv_close;
                        ImageView imageView = (ImageView) PrefKeys.findChildView(inflate, R.id.iv_close);
                        if (imageView != null) {
                            // The three iv_theme icons are required and passed to the binding but
                            // get no listener here.
                            i = R.id.iv_theme_dark;
                            ImageView imageView2 = (ImageView) PrefKeys.findChildView(inflate, R.id.iv_theme_dark);
                            if (imageView2 != null) {
                                i = R.id.iv_theme_light;
                                ImageView imageView3 = (ImageView) PrefKeys.findChildView(inflate, R.id.iv_theme_light);
                                if (imageView3 != null) {
                                    i = R.id.iv_theme_system;
                                    ImageView imageView4 = (ImageView) PrefKeys.findChildView(inflate, R.id.iv_theme_system);
                                    if (imageView4 != null) {
                                        // language_group is required as well, though nothing below
                                        // touches it except through the binding.
                                        i = R.id.language_group;
                                        LinearLayout linearLayout2 = (LinearLayout) PrefKeys.findChildView(inflate, R.id.language_group);
                                        if (linearLayout2 != null) {
                                            // linearLayout3, linearLayout4 and linearLayout5 are
                                            // the dark, light and system option rows; these rows
                                            // and tv_language_select are the only views given
                                            // ClickHandlers below.
                                            i = R.id.option_theme_dark;
                                            LinearLayout linearLayout3 = (LinearLayout) PrefKeys.findChildView(inflate, R.id.option_theme_dark);
                                            if (linearLayout3 != null) {
                                                i = R.id.option_theme_light;
                                                LinearLayout linearLayout4 = (LinearLayout) PrefKeys.findChildView(inflate, R.id.option_theme_light);
                                                if (linearLayout4 != null) {
                                                    i = R.id.option_theme_system;
                                                    LinearLayout linearLayout5 = (LinearLayout) PrefKeys.findChildView(inflate, R.id.option_theme_system);
                                                    if (linearLayout5 != null) {
                                                        // The three icon containers and the title texts are
                                                        // not read again in this method; they reach the
                                                        // fragment only through the binding.
                                                        i = R.id.theme_dark_icon_container;
                                                        FrameLayout frameLayout2 = (FrameLayout) PrefKeys.findChildView(inflate, R.id.theme_dark_icon_container);
                                                        if (frameLayout2 != null) {
                                                            i = R.id.theme_light_icon_container;
                                                            FrameLayout frameLayout3 = (FrameLayout) PrefKeys.findChildView(inflate, R.id.theme_light_icon_container);
                                                            if (frameLayout3 != null) {
                                                                i = R.id.theme_system_icon_container;
                                                                FrameLayout frameLayout4 = (FrameLayout) PrefKeys.findChildView(inflate, R.id.theme_system_icon_container);
                                                                if (frameLayout4 != null) {
                                                                    i = R.id.tv_appearance_title;
                                                                    TextView textView = (TextView) PrefKeys.findChildView(inflate, R.id.tv_appearance_title);
                                                                    if (textView != null) {
                                                                        // textView2 is tv_language_select, the one text view
                                                                        // given a click handler.
                                                                        i = R.id.tv_language_select;
                                                                        TextView textView2 = (TextView) PrefKeys.findChildView(inflate, R.id.tv_language_select);
                                                                        if (textView2 != null) {
                                                                            i = R.id.tv_language_title;
                                                                            TextView textView3 = (TextView) PrefKeys.findChildView(inflate, R.id.tv_language_title);
                                                                            if (textView3 != null) {
                                                                                i = R.id.tv_settings_title;
                                                                                TextView textView4 = (TextView) PrefKeys.findChildView(inflate, R.id.tv_settings_title);
                                                                                if (textView4 != null) {
                                                                                    i = R.id.tv_theme_dark;
                                                                                    TextView textView5 = (TextView) PrefKeys.findChildView(inflate, R.id.tv_theme_dark);
                                                                                    if (textView5 != null) {
                                                                                        i = R.id.tv_theme_light;
                                                                                        TextView textView6 = (TextView) PrefKeys.findChildView(inflate, R.id.tv_theme_light);
                                                                                        if (textView6 != null) {
                                                                                            // The last id; if this lookup fails, the error names
                                                                                            // tv_theme_system.
                                                                                            i = R.id.tv_theme_system;
                                                                                            TextView textView7 = (TextView) PrefKeys.findChildView(inflate, R.id.tv_theme_system);
                                                                                            if (textView7 != null) {
                                                                                                // Assigned inside the constructor call, so root and
                                                                                                // inflate are the same view once the cast succeeds.
                                                                                                LinearLayout root;
                                                                                                // Reached only when all twenty lookups succeeded.
                                                                                                // The inflated root must be a LinearLayout.
                                                                                                AppearanceBinding appearanceBinding = new AppearanceBinding(root = (LinearLayout) inflate, linearLayout, frameLayout, imageView, imageView2, imageView3, imageView4, linearLayout2, linearLayout3, linearLayout4, linearLayout5, frameLayout2, frameLayout3, frameLayout4, textView, textView2, textView3, textView4, textView5, textView6, textView7);
                                                                                                // prefs is read only after the binding exists, so a
                                                                                                // missing view fails before prefs is touched.
                                                                                                SharedPreferences prefs = chatFragment.prefs;
                                                                                                if (prefs == null) {
                                                                                                    // prefs is a lateinit property of the fragment;
                                                                                                    // opening the sheet before it is assigned throws
                                                                                                    // UninitializedPropertyAccessException naming prefs.
                                                                                                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                                                                                                    throw null;
                                                                                                }
                                                                                                // theme_mode is 0 when it was never saved.
                                                                                                int themeMode = prefs.getInt("theme_mode", 0);
                                                                                                // Texts are bound first, then styles are applied for
                                                                                                // themeMode; both work on the binding before the
                                                                                                // dialog is created, so the sheet is filled in when
                                                                                                // first shown.
                                                                                                chatFragment.bindAppearanceTexts(appearanceBinding);
                                                                                                chatFragment.applyAppearanceStyle(appearanceBinding, themed, themeMode);
                                                                                                // Built with the themed context, so the dialog
                                                                                                // window follows the same theme as its content.
                                                                                                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(themed);
                                                                                                // root is the inflated view itself, which gets its
                                                                                                // parent here.
                                                                                                bottomSheetDialog.setContentView(root);
                                                                                                // The behavior's expanded state and skipCollapsed are set before
                                                                                                // show(), so they apply to this showing.
                                                                                                bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                                                                                                // With skipCollapsed, dragging the sheet down hides
                                                                                                // it instead of stopping at the collapsed height,
                                                                                                // and a hidden sheet closes the dialog.
                                                                                                bottomSheetDialog.getBehavior().setSkipCollapsed(true);
                                                                                                // The dismiss listener receives both the fragment
                                                                                                // and this dialog.
                                                                                                bottomSheetDialog.setOnDismissListener(new DialogDismissListener(chatFragment, bottomSheetDialog, 0));
                                                                                                // The listener goes on the btn_appearance_close
                                                                                                // container; iv_close gets no listener of its own.
                                                                                                frameLayout.setOnClickListener(new DismissClickListener(bottomSheetDialog, 0));
                                                                                                // Handler kinds map light to 0, dark to 1, system to
                                                                                                // 2 and language select to 3, which differs from the
                                                                                                // numbering of the view variables. All of them share
                                                                                                // the same appearanceBinding.
                                                                                                linearLayout4.setOnClickListener(new ClickHandler(chatFragment, appearanceBinding, 0));
                                                                                                linearLayout3.setOnClickListener(new ClickHandler(chatFragment, appearanceBinding, 1));
                                                                                                linearLayout5.setOnClickListener(new ClickHandler(chatFragment, appearanceBinding, 2));
                                                                                                textView2.setOnClickListener(new ClickHandler(chatFragment, appearanceBinding, 3));
                                                                                                // Stored before show(), so LanguageChangeListener
                                                                                                // can refresh this open sheet through
                                                                                                // chatFragment.appearanceBinding when the language
                                                                                                // changes elsewhere.
                                                                                                chatFragment.languagePopup = bottomSheetDialog;
                                                                                                // Stored together with languagePopup, so the
                                                                                                // fragment holds the binding of the very sheet in
                                                                                                // languagePopup.
                                                                                                chatFragment.appearanceBinding = appearanceBinding;
                                                                                                // The show listener is attached before show(), so it
                                                                                                // runs for this first showing.
                                                                                                bottomSheetDialog.setOnShowListener(new PopupShowListener(bottomSheetDialog, 0));
                                                                                                // show() comes last, after the content, behavior,
                                                                                                // listeners and fragment fields are all in place.
                                                                                                bottomSheetDialog.show();
                                                                                                // Returns from inside the nested checks; falling out
                                                                                                // of them means some lookup failed.
                                                                                                return;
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
                                    }
                                }
                            }
                        }
                    }
                }
                // Only a missing required view leads here. The message is "Missing required view
                // with ID: " followed by the resource name for i.
                String resourceName = inflate.getResources().getResourceName(i);
                // getResourceName gives the package, type and entry name of the id, so the message
                // identifies the missing view fully.
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            // Reached by any kind outside 0 to 3, including negative ones.
            default:
                // Unknown kinds touch only the fragment and return.
                this.fragment.getClass();
                // Returns without touching any view.
                return;
        }
    }
}
