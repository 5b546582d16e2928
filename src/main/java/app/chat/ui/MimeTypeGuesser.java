/*
 * Wraps URLConnection.guessContentTypeFromName as a Kotlin one-argument function reference. It can
 * be passed where a Function1 is expected and returns a MIME type guessed from a file name.
 */
package app.chat.ui;

import java.net.URLConnection;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.CallableReference;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class MimeTypeGuesser extends FunctionReferenceImpl implements Function1 {
    /**
     * One shared instance with no receiver, built from the static method's name and JVM signature.
     */
    public static final MimeTypeGuesser GUESS_CONTENT_TYPE;

    public MimeTypeGuesser(Object obj, Class cls, String str, String str2) {
        super(1, obj, cls, str, str2, 0);
    }

    static {
        Class cls = URLConnection.class;
        GUESS_CONTENT_TYPE = new MimeTypeGuesser(CallableReference.NO_RECEIVER, cls, "guessContentTypeFromName", "guessContentTypeFromName(Ljava/lang/String;)Ljava/lang/String;");
    }

    @Override
    public final Object invoke(Object filename) {
        String name = (String) filename;
        // Unknown extensions yield null; for example, "photo.png" gives "image/png".
        return URLConnection.guessContentTypeFromName(name);
    }
}
