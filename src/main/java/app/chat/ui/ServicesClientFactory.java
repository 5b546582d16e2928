/*
 * Each call builds a new OkHttpClient, so a changed timeout setting applies to clients created
 * after the change.
 */
package app.chat.ui;

import app.net.NetworkCache;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Builds the services client: a NetworkCache holding an OkHttpClient. Its connect and read timeouts come
 * from the setting lorvito.servicesTimeoutMs (5000 ms when unset); a site slower than that is TIMEOUT.
 */
public final class ServicesClientFactory {
    public static final String TIMEOUT_PROPERTY = "lorvito.servicesTimeoutMs";

    private ServicesClientFactory() {
    }

    public static NetworkCache create() {
        // Long.getLong reads a JVM system property and gives 5000 when it is absent or not a valid
        // long.
        long timeoutMs = Long.getLong(TIMEOUT_PROPERTY, 5000L);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
        return new NetworkCache(0, client);
    }
}
