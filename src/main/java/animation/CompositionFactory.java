/*
 * Wraps Lottie's blocking parsers: each call holds the calling thread until the whole stream is
 * parsed, then unwraps the LottieResult into a CompositionResult, which keeps only the parsed
 * value and drops any exception the result carried.
 */
package animation;

import android.content.Context;

import com.airbnb.lottie.LottieCompositionFactory;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

/** Lottie's synchronous parsers; cacheKey null keeps the result out of Lottie's cache. */
public final class CompositionFactory {
    private CompositionFactory() {
    }

    public static CompositionResult fromZipStream(Context context, ZipInputStream stream, String cacheKey) {
        return new CompositionResult(LottieCompositionFactory.fromZipStreamSync(context, stream, cacheKey));
    }

    public static CompositionResult fromJsonStream(InputStream stream, String cacheKey) {
        return new CompositionResult(LottieCompositionFactory.fromJsonInputStreamSync(stream, cacheKey));
    }
}
