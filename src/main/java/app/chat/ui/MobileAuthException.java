/*
 * An IOException with a fixed message that carries a non-null API code for callers to inspect.
 */
package app.chat.ui;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class MobileAuthException extends IOException {
    public final String apiCode;

    public MobileAuthException(String str) {
        super("Mobile auth request failed");
        Intrinsics.checkNotNullParameter(str, "apiCode");
        this.apiCode = str;
    }
}
