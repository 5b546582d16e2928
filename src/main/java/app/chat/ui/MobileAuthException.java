package app.chat.ui;

import java.io.IOException;

/**
 * The message is always the same text. apiCode carries the specific failure code.
 */
public final class MobileAuthException extends IOException {
    public final String apiCode;

    public MobileAuthException(String str) {
        super("Mobile auth request failed");
        v3.g_2.e(str, "apiCode");
        this.apiCode = str;
    }
}
