/*
 * Three possible origins of a configuration: a remote fetch, a local cache, or values built into
 * the app.
 */
package app.chat.ui;

public enum ConfigSource {
    REMOTE, CACHE, BUILT_IN;
}
