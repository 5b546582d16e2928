/*
 * Immutable value pairing an HTTP status code with a response body.
 */
package app.chat.ui;

import kotlin.jvm.internal.Intrinsics;

public final class HttpResult {
    public final int statusCode;
    public final String body;

    public HttpResult(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpResult)) {
            return false;
        }
        HttpResult httpResult = (HttpResult) obj;
        // Two results are equal when their status codes and bodies match; Intrinsics.areEqual also
        // counts two null bodies as equal.
        return this.statusCode == httpResult.statusCode && Intrinsics.areEqual(this.body, httpResult.body);
    }

    @Override
    public final int hashCode() {
        return (Integer.hashCode(this.statusCode) * 31) + this.body.hashCode();
    }

    @Override
    public final String toString() {
        return "HttpResult(statusCode=" + this.statusCode + ", body=" + this.body + ")";
    }
}
