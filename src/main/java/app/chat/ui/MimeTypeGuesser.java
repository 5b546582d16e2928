package app.chat.ui;

import java.net.URLConnection;

/**
 * Function object wrapping URLConnection.guessContentTypeFromName, shared through the
 * GUESS_CONTENT_TYPE instance.
 */
public final class MimeTypeGuesser extends v3.f_2 implements u3.l_2 {
    public static final MimeTypeGuesser GUESS_CONTENT_TYPE;

    public MimeTypeGuesser(Object obj, Class cls, String str, String str2) {
        super(obj, cls, str, str2);
    }

    static {
        Class cls = URLConnection.class;
        GUESS_CONTENT_TYPE = new MimeTypeGuesser(v3.a_2.f, cls, "guessContentTypeFromName", "guessContentTypeFromName(Ljava/lang/String;)Ljava/lang/String;");
    }

    @Override
    public final Object k(Object filename) {
        String name = (String) filename;
        // The argument must be a String. An unrecognized file extension gives null rather than a
        // type.
        return URLConnection.guessContentTypeFromName(name);
    }
}
