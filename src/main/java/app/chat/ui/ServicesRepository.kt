/*
 * Decides which services config the tab uses, in order: a fresh cached copy, a newly fetched
 * remote copy, a stale cached copy, then the built-in one. Each environment keeps its own JSON
 * text and fetch time in the SharedPreferences, under keys ending in env.value, and only refresh
 * writes them. readCache parses the stored text again on every call, while the built-in config is
 * parsed once per process. loadLocal never touches the network.
 */
package app.chat.ui

import android.content.Context
import android.content.SharedPreferences
import app.net.NetworkCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * The services config: fetched from the services config URL (the setting [CONFIG_URL_PROPERTY]; unset means
 * no remote copy), kept in [prefs] per environment, else the built-in copy shipped as services_builtin.json.
 */
class ServicesRepository(appContext: Context, private val prefs: SharedPreferences, private val client: NetworkCache) {

    /** The cached config (CACHE) when one is kept, else the built-in one (BUILT_IN). Reads the prefs only. */
    @JvmOverloads
    fun loadLocal(env: Environment2 = Environment2.PROD): LoadedServicesConfig =
        readCache(env) ?: LoadedServicesConfig(builtInConfig(), ConfigSource.BUILT_IN, 0L)

    /**
     * A cached config younger than its ttlSeconds is returned as it is (CACHE). Otherwise the remote one is
     * fetched, kept and returned (REMOTE); when that fails, the cached one (CACHE) or the built-in one (BUILT_IN).
     */
    suspend fun load(env: Environment2): LoadedServicesConfig {
        val cached = readCache(env)
        // Example: ttlSeconds 300 and fetchedAt 200 s ago give 200000 < 300000, so the cache is
        // returned; a ttlSeconds of 0, or a missing fetch time read as 0, makes it stale.
        if (cached != null && System.currentTimeMillis() - cached.fetchedAt < cached.config.ttlSeconds * 1000L) return cached
        // A stale cache still wins over the built-in copy when the fetch fails.
        return refresh(env) ?: cached ?: LoadedServicesConfig(builtInConfig(), ConfigSource.BUILT_IN, 0L)
    }

    /**
     * Fetches the services config URL (GET on the IO dispatcher), keeps the answer for [env] and returns it
     * (REMOTE); null when the setting is unset, the fetch fails or the answer does not parse.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun refresh(env: Environment2): LoadedServicesConfig? {
        // System.getProperty reads a JVM system property, so without it no fetch happens and load
        // falls back at once.
        val url = System.getProperty(CONFIG_URL_PROPERTY) ?: return null
        // The probe runs on the IO dispatcher; a null body from it ends the refresh.
        val body = withContext(Dispatchers.IO, ServiceStatusProbe(url, client, null, 2) as suspend CoroutineScope.() -> String?)
            ?: return null
        // Parsing comes before storing, so a body that fails to parse never replaces the kept
        // copy.
        val config = runCatching { parseConfig(body) }.getOrNull() ?: return null
        val now = System.currentTimeMillis()
        // apply writes in the background; the returned timestamp is the same one stored.
        prefs.edit().putString(jsonKey(env), body).putLong(fetchedAtKey(env), now).apply()
        return LoadedServicesConfig(config, ConfigSource.REMOTE, now)
    }

    private fun readCache(env: Environment2): LoadedServicesConfig? {
        val json = prefs.getString(jsonKey(env), null) ?: return null
        // Stored text that no longer parses is treated like no cache at all.
        val config = runCatching { parseConfig(json) }.getOrNull() ?: return null
        return LoadedServicesConfig(config, ConfigSource.CACHE, prefs.getLong(fetchedAtKey(env), 0L))
    }

    private fun jsonKey(env: Environment2) = "services_config_json_" + env.value

    private fun fetchedAtKey(env: Environment2) = "services_config_fetched_at_" + env.value

    companion object {
        const val CONFIG_URL_PROPERTY = "lorvito.servicesConfigUrl"

        /**
         * Parsed on first access only; a missing or bad resource throws there, and Kotlin's lazy
         * tries again on the next access.
         */
        private val builtIn: ServicesConfig by lazy {
            // The name is relative, so Class.getResourceAsStream looks for it in this class's
            // package directory.
            val stream = ServicesRepository::class.java.getResourceAsStream("services_builtin.json")
                ?: error("services_builtin.json is missing")
            parseConfig(stream.use { it.readBytes().toString(Charsets.UTF_8) })
        }

        /** The config shipped with the app (services_builtin.json). */
        @JvmStatic
        fun builtInConfig(): ServicesConfig = builtIn

        /**
         * {"version", "ttlSeconds", "generatedAt", "webSites": [S], "apiSites": [S]} with
         * S = {"id", "url", "health", "priority", "type": "PRIMARY" | "FALLBACK"}; other keys are ignored.
         */
        @JvmStatic
        fun parseConfig(json: String): ServicesConfig {
            val root = JSONObject(json)
            // Missing numbers become 0 through optInt and optLong, and missing arrays become empty
            // lists.
            return ServicesConfig(root.optInt("version"), root.optLong("ttlSeconds"), root.optLong("generatedAt"),
                parseSites(root.optJSONArray("webSites")), parseSites(root.optJSONArray("apiSites")))
        }

        private fun parseSites(array: JSONArray?): List<ServiceSite> = List(array?.length() ?: 0) { i ->
            val site = array!!.getJSONObject(i)
            // id and url are required, since getString throws without them; type is upper-cased
            // with Locale.ROOT, so "fallback" gives FALLBACK, while an unknown word throws and
            // fails the whole config.
            ServiceSite(site.getString("id"), site.getString("url"), site.optString("health", ""), site.optInt("priority"),
                EndpointKind.valueOf(site.optString("type", "PRIMARY").uppercase(Locale.ROOT)))
        }
    }
}
