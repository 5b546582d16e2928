/*
 * Parses URLs with okhttp's HttpUrl, which accepts only http and https, and reduces them to
 * origins. normalizeOrigin rejects anything beyond a bare origin and builds the canonical form
 * through the private originOf. requireTrustedHttpsOrigin adds a scheme and host rule on top of
 * that. The public originOf takes a full URL and drops everything after the port.
 */
package util;

import java.util.Locale;

import kotlin.coroutines.CoroutineContext;
import okhttp3.HttpUrl;

/** Origins and URLs of the chat page and the mobile-auth API. */
public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * The canonical origin "scheme://host[:port]" of an origin string: scheme and host in lower
     * case, the default port dropped. Null when the text is no http(s) origin, or carries user
     * info, a path other than "/", a query or a fragment.
     */
    public static String normalizeOrigin(String origin) {
        HttpUrl url = origin != null ? HttpUrl.parse(origin) : null;
        // HttpUrl gives an origin with no path the path "/", so an origin written with or without
        // a trailing slash passes, while any longer path returns null.
        if (url == null || !url.username().isEmpty() || !url.password().isEmpty() || !url.encodedPath().equals("/")
                || url.encodedQuery() != null || url.encodedFragment() != null) {
            return null;
        }
        return originOf(url);
    }

    /**
     * The canonical origin when it is https. Plain http is accepted only on a loopback host, where
     * the local stand-in of the API runs.
     */
    public static String requireTrustedHttpsOrigin(String origin) {
        String normalized = normalizeOrigin(origin);
        if (normalized == null) {
            return null;
        }
        // normalized came from a successful parse, so parsing it again does not return null here.
        HttpUrl url = HttpUrl.parse(normalized);
        if (url.isHttps()) {
            return normalized;
        }
        String host = url.host();
        // HttpUrl.host() returns IPv6 addresses without brackets, so the loopback literal is
        // compared as ::1.
        return host.equals("127.0.0.1") || host.equals("localhost") || host.equals("::1") ? normalized : null;
    }

    /** The URL when it is http(s), else null (about:blank, data:, file: ...). */
    public static HttpUrl parse(String url) {
        return url != null ? HttpUrl.parse(url) : null;
    }

    /** The origin of an http(s) URL, or null. */
    public static String originOf(String url) {
        HttpUrl parsed = parse(url);
        return parsed != null ? originOf(parsed) : null;
    }

    private static String originOf(HttpUrl url) {
        // Brackets are put back for IPv6 hosts, whose host() contains a colon; for example, host
        // ::1 on http port 8080 becomes [::1] followed by :8080.
        String host = url.host().contains(":") ? "[" + url.host() + "]" : url.host();
        String origin = url.scheme().toLowerCase(Locale.ROOT) + "://" + host;
        // The port is omitted only when it is the scheme's default: https on 443 gives no port,
        // while https on 8443 appends :8443.
        return url.port() == HttpUrl.defaultPort(url.scheme()) ? origin : origin + ":" + url.port();
    }

    public static CoroutineContext combine(CoroutineContext first, CoroutineContext second) {
        return first.plus(second);
    }
}
