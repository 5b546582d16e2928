/*
 * Saves a dark or light theme choice for the chat fragment and applies it app-wide through
 * AppCompatDelegate. invoke creates a copy bound to the continuation, runs it to completion and
 * returns Unit.
 */
package app.chat.ui;

import android.content.SharedPreferences;


import androidx.appcompat.app.AppCompatDelegate;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import util.PrefKeys;

public final class ThemeModeCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean darkMode;
    public final BaiChatFragment fragment;

    public ThemeModeCoroutine(BaiChatFragment fragment, boolean z, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.darkMode = z;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ThemeModeCoroutine(this.fragment, this.darkMode, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ThemeModeCoroutine coroutine = (ThemeModeCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        PrefKeys.throwOnFailure(obj);
        BaiChatFragment fragment = this.fragment;
        // prefs must be initialized before the coroutine runs; otherwise an uninitialized-property
        // exception is thrown.
        SharedPreferences preferences = fragment.prefs;
        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        preferences.getInt("theme_mode", 0);
        // Two encodings are in use. The stored theme_mode is 1 for dark and 0 otherwise, while the
        // mode passed to setDefaultNightMode is 2 for dark and 1 otherwise.
        int themeMode = this.darkMode ? 1 : 0;
        int currentMode;
        if (themeMode != 0) {
            // For example, darkMode true gives a stored value of 1 and night mode 2
            // (MODE_NIGHT_YES). False gives 0 and 1 (MODE_NIGHT_NO).
            currentMode = 2;
        } else {
            currentMode = 1;
        }
        SharedPreferences preferences1 = fragment.prefs;
        if (preferences1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        SharedPreferences.Editor editor = preferences1.edit();
        editor.putInt("theme_mode", themeMode);
        // apply() saves in the background, but later reads through prefs see the new value at
        // once.
        editor.apply();
        // setDefaultNightMode runs only when getDefaultNightMode differs from the new mode, so repeating the same choice
        // changes nothing.
        if (AppCompatDelegate.getDefaultNightMode() != currentMode) {
            // AppCompat applies the new default to its activities and may recreate them; by this
            // point the choice has already been written to prefs.
            AppCompatDelegate.setDefaultNightMode(currentMode);
        }
        return Unit.INSTANCE;
    }
}
