package app.chat.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.lorvito.chat.R;

/**
 * Mode 0 reports a failed blob download using tag as the reason. Any other mode treats tag as a
 * language tag and applies it.
 */
public final class LanguageLoadContinuation extends n3.h implements u3.p_2 {

  public final int mode;
  public final BaiChatFragment host;

  public final String tag;

  public LanguageLoadContinuation(BaiChatFragment host, String tag, l3.c_2 $completion, int mode) {
    super($completion);
    this.mode = mode;
    this.host = host;
    this.tag = tag;
  }

  @Override
  public final l3.c_2 a(Object value, l3.c_2 $completion) {
    switch (this.mode) {
      case 0: return new LanguageLoadContinuation(host, tag, $completion, 0);
    }

    return new LanguageLoadContinuation(host, tag, $completion, 1);
  }

  @Override
  public final Object c(Object p1, Object p2) {
    switch (this.mode) {
      case 0: return ((LanguageLoadContinuation)a((d4.s_2) p1, (l3.c_2) p2)).g(h3.f_2.c);
    }

    return ((LanguageLoadContinuation)a((d4.s_2) p1, (l3.c_2) p2)).g(h3.f_2.c);
  }

  @Override
  public final Object g(Object result) {
    String normalized;

    switch (this.mode) {
      case 0:
        s4.l_2.T(result);
        // Progress is hidden even when the host is not allowed; only the log and toast depend on
        // it.
        host.hideDownloadProgress();

        if(host.isAllowedHost()) {
          Log.w("BaiChatFragment", "blob download failed reason=" + tag);

          // Only the exact reason "too_large" gets its own message; any other reason, including
          // null, shows the generic one.
          host.showToast(v3.g_2.a(tag, "too_large") ? R.string.download_too_large: R.string.download_failed);
        }

        return h3.f_2.c;
    }

    s4.l_2.T(result);

    // Normalize e.g. "pt_BR" to the "pt-BR" form.
    if(tag != null) {
      normalized = c4.f_2.m0(tag).toString();
      normalized = normalized.replace('_','-');
      v3.g_2.d(normalized, "replace(...)");
    } else {
      normalized = null;
    }

    if(normalized == null) {
      // A null tag becomes "" so the checks below never see null.
      normalized = "";
    }

    if(!c4.f_2.f0(normalized)) {
      AppLanguage.Companion.getClass();

      AppLanguage languageDescriptor = b3.f_2.o(normalized);

      // An unrecognized tag leaves the language, the preferences and both listeners unchanged.
      if(languageDescriptor != null) {
        String languageTag = languageDescriptor.tag;
        host.language = languageDescriptor;

        SharedPreferences preferences = host.prefs;

        if(preferences == null) {
          v3.g_2.h("prefs");
          // Missing prefs throws here, before anything is saved or sent.
          throw null;
        }

        SharedPreferences.Editor sharedEditor = preferences.edit();

        v3.g_2.d(sharedEditor, "edit(...)");

        // The choice is saved before the layout and listeners are updated.
        s4.l_2.K(sharedEditor, languageDescriptor).apply();

        // The layout is reapplied only when the view binding exists.
        if(host.binding != null) {
          host.applyLocaleLayout();
        }

        androidx.fragment.app.r0_2 fragmentManager = host.m();

        Bundle layerBundle = new Bundle();
        // The descriptor's tag is sent, not the normalized input. ActivityUiCallbacks reads it
        // under this same key.
        layerBundle.putString("language_tag", languageTag);

        fragmentManager.W("web_language_changed", layerBundle);
        fragmentManager = host.m();

        Bundle serviceBundleInstance = new Bundle();
        serviceBundleInstance.putString("language_tag", languageTag);

        fragmentManager.W("service_ui_language_changed", serviceBundleInstance);
      }
    }

    return h3.f_2.c;
  }
}
