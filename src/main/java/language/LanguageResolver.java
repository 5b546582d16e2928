/*
 * Turns stored strings back into AppLanguage and Environment2 values. The language lookups
 * delegate to AppLanguage.Companion.fromTag and may return null. resolveEnvironment falls back
 * through Environment2's companion, while parseEnvironment throws on anything unknown, so callers
 * choose between lenient and strict parsing.
 */
package language;

import app.chat.ui.AppLanguage;
import app.chat.ui.Environment2;

/** Looks up a language by its tag and an environment by its value. */
public final class LanguageResolver {

    private LanguageResolver() {
    }

    /** The language with this tag, or null when the tag is unknown or null. */
    public static AppLanguage findByTag(String tag) {
        return AppLanguage.Companion.fromTag(tag);
    }

    /**
     * Returns the same result as findByTag, under a second name.
     */
    public static AppLanguage resolveLanguage(String tag) {
        return findByTag(tag);
    }

    /** The environment with this value; PROD when the value is unknown or null. */
    public static Environment2 resolveEnvironment(String value) {
        return Environment2.Companion.fromValue(value);
    }

    /** The environment with exactly this value; IllegalArgumentException for any other, so a stored flow of it is dropped. */
    public static Environment2 parseEnvironment(String value) {
        for (Environment2 environment : Environment2.values()) {
            // A null input matches no constant whose value is set, so it reaches the throw.
            if (environment.value.equals(value)) {
                return environment;
            }
        }
        throw new IllegalArgumentException("Unknown environment: " + value);
    }
}
