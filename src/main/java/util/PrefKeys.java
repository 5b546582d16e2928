/*
 * Collects the key of the saved UI language, the key for each environment's chat URL, and thin
 * forwards to ViewBindings and to Kotlin's Result helpers. readLanguage and putLanguage make a
 * round trip through the LANGUAGE key: the writer stores the language's tag, and the reader maps
 * it back, falling back to ENGLISH. The editor is never applied or committed here, so callers must
 * do that.
 */
package util;

import android.content.SharedPreferences;
import android.view.View;

import androidx.viewbinding.ViewBindings;

import app.chat.ui.AppLanguage;
import app.chat.ui.Environment2;

import kotlin.ResultKt;

/** Keys of the "services_config" prefs and the small helpers the code reaches through this class. */
public final class PrefKeys {

    /** The UI language's tag. */
    public static final String LANGUAGE = "app_language";

    private PrefKeys() {
    }

    /** The first view with this id below root (root itself is not matched), or null. */
    public static View findChildView(View root, int id) {
        return ViewBindings.findChildViewById(root, id);
    }

    /**
     * Performs the same lookup as findChildView, under a second name.
     */
    public static View findChildViewById(View root, int id) {
        return ViewBindings.findChildViewById(root, id);
    }

    /** The saved UI language; ENGLISH when none or an unknown tag is saved. */
    public static AppLanguage readLanguage(SharedPreferences prefs) {
        AppLanguage language = AppLanguage.Companion.fromTag(prefs.getString(LANGUAGE, null));
        return language != null ? language : AppLanguage.ENGLISH;
    }

    public static void putLanguage(SharedPreferences.Editor editor, AppLanguage language) {
        editor.putString(LANGUAGE, language.tag);
    }

    public static void saveLanguage(SharedPreferences.Editor editor, AppLanguage language) {
        putLanguage(editor, language);
    }

    /** The key of the last chat URL loaded in this environment. */
    public static String chatUrlKey(Environment2 environment) {
        // An environment whose value is v gives the key chat_url_v, so each environment keeps its
        // own last URL.
        return "chat_url_" + environment.value;
    }

    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    public static Object createFailure(Throwable exception) {
        // Wraps the exception in Kotlin's Result failure form; passing that object to
        // throwOnFailure rethrows the exception.
        return ResultKt.createFailure(exception);
    }
}
