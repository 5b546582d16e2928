/*
 * Serves two callbacks for a ChatFragment. As a function, it turns a service-availability flag
 * into a localized message. As a fragment result listener, it applies a language tag received in a
 * bundle. It then refreshes the texts and, when the appearance popup binding exists, that popup's
 * texts and styling.
 */
package app.chat.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.FragmentResultListener;

import com.lorvito.chat.R;

import databinding.AppearanceBinding;
import databinding.AppearancePopupBinding;
import language.LanguageResolver;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import service.ChatFragment;

public final class LanguageChangeListener implements Function1<Object, Object>, FragmentResultListener {
    public final ChatFragment fragment;

    public LanguageChangeListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public Object invoke(Object obj) {
        // The argument must be a non-null Boolean; anything else fails the cast or the unboxing.
        boolean isAvailable = ((Boolean) obj).booleanValue();
        int messageId = isAvailable ? R.string.service_available : R.string.service_timeout;
        Object[] formatArgs = new Object[0];
        return this.fragment.getLocalizedString(messageId, formatArgs);
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        String tag = bundle.getString("language_tag");
        AppLanguage.Companion.getClass();
        AppLanguage appLanguage = LanguageResolver.findByTag(tag);
        // When no language is found for the tag, the method returns without changing anything.
        if (appLanguage != null) {
            ChatFragment chatFragment = this.fragment;
            // When the resolved language is already current, no work is done, so repeating the
            // same tag has no effect.
            if (chatFragment.language != appLanguage) {
                chatFragment.language = appLanguage;
                // Texts are refreshed only once the view binding exists. The popup restyle also
                // needs appearanceBinding; without it the method ends after updateTexts.
                if (chatFragment.binding != null) {
                    chatFragment.updateTexts();
                    AppearancePopupBinding appearanceBinding = chatFragment.appearanceBinding;
                    if (appearanceBinding != null) {
                        chatFragment.bindAppearanceTexts(appearanceBinding);
                        ContextThemeWrapper themed = chatFragment.createThemedContext();
                        SharedPreferences prefs = chatFragment.prefs;
                        if (prefs == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                        // Restyles the popup with the saved theme_mode, or 0 when none is stored.
                        // prefs must be initialized by now, or an uninitialized-property exception
                        // is thrown.
                        chatFragment.applyAppearance(appearanceBinding, themed, prefs.getInt("theme_mode", 0));
                        return;
                    }
                }
            }
        }
    }
}
