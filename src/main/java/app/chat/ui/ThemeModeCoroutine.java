package app.chat.ui;

import android.content.SharedPreferences;

import util.PrefKeys;

public final class ThemeModeCoroutine extends n3.h implements u3.p_2 {
    public final boolean darkMode;
    public final BaiChatFragment fragment;

    public ThemeModeCoroutine(BaiChatFragment fragment, boolean z, l3.c_2 continuation) {
        super(continuation);
        this.fragment = fragment;
        this.darkMode = z;
    }

    @Override
    public final l3.c_2 a(Object obj, l3.c_2 continuation) {
        return new ThemeModeCoroutine(this.fragment, this.darkMode, continuation);
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        ThemeModeCoroutine coroutine = (ThemeModeCoroutine) a((d4.s_2) obj, (l3.c_2) obj2);
        h3.f_2 unit = h3.f_2.c;
        coroutine.g(unit);
        return unit;
    }

    @Override
    public final Object g(Object obj) {
        PrefKeys.throwOnFailure(obj);
        BaiChatFragment fragment = this.fragment;
        SharedPreferences preferences = fragment.prefs;
        if (preferences == null) {
            v3.g_2.h("prefs");
            throw null;
        }
        preferences.getInt("theme_mode", 0);
        // Two encodings are in use. The stored theme_mode is 1 for dark and 0 otherwise, while the
        // mode passed to g.o_2.i is 2 for dark and 1 otherwise.
        int themeMode = this.darkMode ? 1 : 0;
        int currentMode;
        if (themeMode != 0) {
            currentMode = 2;
        } else {
            currentMode = 1;
        }
        SharedPreferences preferences1 = fragment.prefs;
        if (preferences1 == null) {
            v3.g_2.h("prefs");
            throw null;
        }
        SharedPreferences.Editor editor = preferences1.edit();
        editor.putInt("theme_mode", themeMode);
        // apply() writes asynchronously, and the mode below is applied without waiting for it.
        editor.apply();
        // g.o_2.i runs only when g.o_2.g_3 differs from the new mode, so repeating the same choice
        // changes nothing.
        if (g.o_2.g_3 != currentMode) {
            g.o_2.i(currentMode);
        }
        return h3.f_2.c;
    }
}
