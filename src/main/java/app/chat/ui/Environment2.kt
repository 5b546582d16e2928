/*
 * Names the single server environment and maps stored strings back to it; fromValue always
 * answers, so callers never handle null.
 */
package app.chat.ui

/** The server environment the app talks to; [value] is its stored and sent name. */
enum class Environment2(@JvmField val value: String) {
    PROD("prod");

    companion object {
        /** The environment with this value; PROD for an unknown or null one. */
        @JvmStatic
        fun fromValue(value: String?): Environment2 = entries.firstOrNull { it.value == value } ?: PROD
    }
}
