/*
 * Value holder for the result of finishing a mobile sign-in flow: a ticket and its lifetime in
 * seconds, with value-based equality, hashing and text form.
 * ExternalAuthHandler.validateCompletedFlow accepts it only with a 16 to 4096 character ticket and
 * a lifetime of 1 to 60 seconds.
 */
package app.chat.ui;

import kotlin.jvm.internal.Intrinsics;

/** 移动端认证完成后得到的票据及其有效秒数。 */
public final class CompletedMobileAuthFlow {
    public final String ticket;
    public final long expiresInSeconds;

    public CompletedMobileAuthFlow(String ticket, long expiresInSeconds) {
        this.ticket = ticket;
        this.expiresInSeconds = expiresInSeconds;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CompletedMobileAuthFlow)) {
            return false;
        }
        CompletedMobileAuthFlow that = (CompletedMobileAuthFlow) other;
        return Intrinsics.areEqual(this.ticket, that.ticket)
                && this.expiresInSeconds == that.expiresInSeconds;
    }

    @Override
    public final int hashCode() {
        // ticket must be non-null here. For example, ticket "abc" with 7 seconds hashes to
        // "abc".hashCode() * 31 + 7, since Long.hashCode(7) is 7.
        return this.ticket.hashCode() * 31 + Long.hashCode(this.expiresInSeconds);
    }

    @Override
    public final String toString() {
        return "CompletedMobileAuthFlow(ticket=" + this.ticket + ", expiresInSeconds=" + this.expiresInSeconds + ")";
    }
}
