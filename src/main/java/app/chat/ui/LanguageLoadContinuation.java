/*
 * Coroutine body run for BaiChatFragment, in which tag means something different in each mode. In
 * mode 0 tag is a download failure reason: the progress is hidden and, while the host is allowed,
 * the failure is logged and a toast is shown. In mode 1 tag is a language tag. It is normalized,
 * resolved to an AppLanguage, saved to preferences, applied to the layout and announced to the
 * parent FragmentManager under two result keys.
 */
package app.chat.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.lorvito.chat.R;

import androidx.fragment.app.FragmentManager;

import language.LanguageResolver;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import util.PrefKeys;

public final class LanguageLoadContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

  public final int mode;
  public final BaiChatFragment host;

  public final String tag;

  public LanguageLoadContinuation(BaiChatFragment host, String tag, Continuation $completion, int mode) {
    super(2, $completion);
    this.mode = mode;
    this.host = host;
    this.tag = tag;
  }

  @Override
  public final Continuation create(Object value, Continuation $completion) {
    // Any mode other than 0 becomes mode 1 in the copy, and the value argument is unused.
    switch (this.mode) {
      case 0: return new LanguageLoadContinuation(host, tag, $completion, 0);
    }

    return new LanguageLoadContinuation(host, tag, $completion, 1);
  }

  @Override
  public final Object invoke(Object p1, Object p2) {
    switch (this.mode) {
      case 0: return ((LanguageLoadContinuation)create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    return ((LanguageLoadContinuation)create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
  public final Object invokeSuspend(Object result) {
    String normalized;

    switch (this.mode) {
      case 0:
        ResultKt.throwOnFailure(result);
        host.hideDownloadProgress();

        if(host.isAllowedHost()) {
          Log.w("BaiChatFragment", "blob download failed reason=" + tag);

          // Only the exact reason "too_large" gets its own message. Any other reason, null
          // included, shows the generic failure text.
          host.showToast(Intrinsics.areEqual(tag, "too_large") ? R.string.download_too_large: R.string.download_failed);
        }

        return Unit.INSTANCE;
    }

    ResultKt.throwOnFailure(result);

    // Normalize e.g. "pt_BR" to the "pt-BR" form.
    if(tag != null) {
      // Trimming comes first, so " en_US " ends as "en-US".
      normalized = StringsKt.trim(tag).toString();
      normalized = normalized.replace('_','-');
      Intrinsics.checkNotNullExpressionValue(normalized, "replace(...)");
    } else {
      normalized = null;
    }

    // A null tag becomes the empty string, which the blank check then skips, so nothing changes.
    if(normalized == null) {
      normalized = "";
    }

    if(!StringsKt.isBlank(normalized)) {
      AppLanguage.Companion.getClass();

      AppLanguage languageDescriptor = LanguageResolver.resolveLanguage(normalized);

      // A tag that resolves to no language leaves host state, preferences and listeners untouched.
      if(languageDescriptor != null) {
        String languageTag = languageDescriptor.tag;
        host.language = languageDescriptor;

        SharedPreferences preferences = host.prefs;

        // prefs must be set before this runs; otherwise Kotlin's uninitialized-property exception
        // is thrown.
        if(preferences == null) {
          Intrinsics.throwUninitializedPropertyAccessException("prefs");
          throw null;
        }

        SharedPreferences.Editor sharedEditor = preferences.edit();

        Intrinsics.checkNotNullExpressionValue(sharedEditor, "edit(...)");

        PrefKeys.saveLanguage(sharedEditor, languageDescriptor);
        // apply() queues the write to disk and does not wait for it.
        sharedEditor.apply();

        // The layout is refreshed only while the fragment still has a binding. The preference and
        // both results are sent either way.
        if(host.binding != null) {
          host.applyLocaleLayout();
        }

        FragmentManager fragmentManager = host.getParentFragmentManager();

        Bundle layerBundle = new Bundle();
        // Listeners receive the resolved descriptor's tag, not the raw input string.
        layerBundle.putString("language_tag", languageTag);

        fragmentManager.setFragmentResult("web_language_changed", layerBundle);
        fragmentManager = host.getParentFragmentManager();

        Bundle serviceBundleInstance = new Bundle();
        serviceBundleInstance.putString("language_tag", languageTag);

        fragmentManager.setFragmentResult("service_ui_language_changed", serviceBundleInstance);
      }
    }

    return Unit.INSTANCE;
  }
}
