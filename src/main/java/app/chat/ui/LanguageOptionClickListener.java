/*
 * Handles a tap on one language option in the appearance bottom sheet. If the tapped language
 * differs from the fragment's current one, it switches and persists the language. It then
 * broadcasts the tag under two fragment-result keys, refreshes the texts and restyles the sheet.
 * The sheet is dismissed afterwards in both the changed and unchanged cases.
 */
package app.chat.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import databinding.AppearanceBinding;
import util.PrefKeys;

import kotlin.jvm.internal.Intrinsics;

import service.ChatFragment;

public final class LanguageOptionClickListener implements View.OnClickListener {
    public final AppearanceBinding popupView;
    public final BottomSheetDialog popupWindow;
    public final AppLanguage language;
    public final ChatFragment fragment;

    public LanguageOptionClickListener(AppLanguage language, ChatFragment chatFragment, AppearanceBinding popupView, BottomSheetDialog popupWindow) {
        this.language = language;
        this.fragment = chatFragment;
        this.popupView = popupView;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View view) {
        ChatFragment chatFragment = this.fragment;
        AppLanguage currentLanguage = chatFragment.language;
        AppLanguage appLanguage = this.language;
        // Tapping the language that is already in use skips straight to dismissing the sheet.
        if (appLanguage != currentLanguage) {
            // This check matches the outer one, so its body runs whenever the outer block is
            // entered.
            if (currentLanguage != appLanguage) {
                chatFragment.language = appLanguage;
                SharedPreferences prefs = chatFragment.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                SharedPreferences.Editor edit = prefs.edit();
                // PrefKeys.putLanguage writes the choice into the editor, and apply() then saves
                // it.
                PrefKeys.putLanguage(edit, appLanguage);
                String tag = appLanguage.tag;
                edit.apply();
                FragmentManager fragmentManager = chatFragment.getParentFragmentManager();
                Bundle bundle = new Bundle();
                bundle.putString("language_tag", tag);
                // Separate bundles carry the same tag to the "service_language_changed" and
                // "web_language_changed" listeners on the parent fragment manager, so each key
                // gets its own result.
                fragmentManager.setFragmentResult("service_language_changed", bundle);
                FragmentManager fragmentManager2 = chatFragment.getParentFragmentManager();
                Bundle bundle2 = new Bundle();
                bundle2.putString("language_tag", tag);
                fragmentManager2.setFragmentResult("web_language_changed", bundle2);
                chatFragment.updateTexts();
            }
            AppearanceBinding popupView = this.popupView;
            // The popup texts are rebound after updateTexts, so the sheet shows the new language
            // before it is restyled with the stored theme_mode, which defaults to 0.
            chatFragment.bindAppearanceTexts(popupView);
            ContextThemeWrapper themed = chatFragment.createThemedContext();
            SharedPreferences prefs = chatFragment.prefs;
            if (prefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            chatFragment.applyAppearanceStyle(popupView, themed, prefs.getInt("theme_mode", 0));
        }
        // Reached whether or not the language changed, so every tap closes the sheet.
        this.popupWindow.dismiss();
    }
}
