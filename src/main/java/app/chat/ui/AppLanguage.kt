/*
 * Maps each language to its tag, shown name and text direction; fromTag turns a tag stored in
 * prefs or received in a result back into an entry, and locale picks the matching resources.
 */
package app.chat.ui

import java.util.Locale

/**
 * The languages the app's own texts come in, in the order the language sheet lists them. [tag] is the
 * BCP-47 tag kept in the prefs and sent with the language-change results.
 */
enum class AppLanguage(@JvmField val tag: String, @JvmField val displayName: String, private val rtl: Boolean) {
    ENGLISH("en", "English", false),
    CHINESE("zh-CN", "中文", false);

    fun isRtl(): Boolean = rtl

    /** The locale whose resources (values/, values-zh/) hold this language's texts. */
    val locale: Locale
        get() = Locale.forLanguageTag(tag)

    /**
     * Example: "ZH-cn" finds CHINESE, since case is ignored; "zh" finds nothing, because the whole
     * tag must match.
     */
    companion object {
        /** The language with this tag (case-insensitive), or null for an unknown or null tag. */
        @JvmStatic
        fun fromTag(tag: String?): AppLanguage? = entries.firstOrNull { it.tag.equals(tag, ignoreCase = true) }
    }
}
