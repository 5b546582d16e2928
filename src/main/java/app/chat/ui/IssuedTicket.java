/*
 * Value holding a ticket string, the PendingExternalAuth it was issued for, and an expiry time,
 * with equality and hashing over all three fields.
 */
package app.chat.ui;

import kotlin.jvm.internal.Intrinsics;

public final class IssuedTicket {
    public final PendingExternalAuth pending;
    public final String ticket;
    public final long expiresAt;

    public IssuedTicket(PendingExternalAuth pending, String ticket, long expiresAtMillis) {
        // pending must be non-null, because checkNotNullParameter throws otherwise; ticket is not
        // checked here.
        Intrinsics.checkNotNullParameter(pending, "pending");
        this.pending = pending;
        this.ticket = ticket;
        this.expiresAt = expiresAtMillis;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IssuedTicket)) {
            return false;
        }
        IssuedTicket issuedTicket = (IssuedTicket) obj;
        return Intrinsics.areEqual(this.pending, issuedTicket.pending) && Intrinsics.areEqual(this.ticket, issuedTicket.ticket) && this.expiresAt == issuedTicket.expiresAt;
    }

    @Override
    public final int hashCode() {
        // Folds pending, ticket and then expiresAt with multiplier 31, the same fields equals
        // compares, so equal tickets hash alike.
        int hash = (this.pending.hashCode() * 31 + this.ticket.hashCode()) * 31;
        return hash + Long.hashCode(this.expiresAt);
    }

    @Override
    public final String toString() {
        return "IssuedTicket(pending=" + this.pending + ", ticket=" + this.ticket + ", expiresAt=" + this.expiresAt + ")";
    }
}
