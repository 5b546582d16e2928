/*
 * Value describing one service endpoint: id, url, health label, priority and EndpointKind, plus a
 * displayUrl computed once in the constructor. equals, hashCode and toString use the five
 * constructor fields and leave displayUrl out, since it follows from url.
 */
package app.chat.ui;


import kotlin.jvm.internal.Intrinsics;

public final class ServiceSite {
    public final String id;
    public final String url;
    public final String health;
    public final int priority;
    public final EndpointKind type;
    /** The text a row shows: url without its scheme and without a trailing "/". The copy button copies url. */
    public final String displayUrl;

    public ServiceSite(String id, String url, String health, int priority, EndpointKind type) {
        // health must be non-null, because checkNotNullParameter throws otherwise; id and url are
        // not checked, and a null url gives a null displayUrl.
        Intrinsics.checkNotNullParameter(health, "health");
        this.id = id;
        this.url = url;
        this.health = health;
        this.priority = priority;
        this.type = type;
        this.displayUrl = url == null ? null : url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://", "").replaceFirst("/$", "");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServiceSite)) {
            return false;
        }
        ServiceSite serviceSite = (ServiceSite) obj;
        return Intrinsics.areEqual(this.id, serviceSite.id) && Intrinsics.areEqual(this.url, serviceSite.url) && Intrinsics.areEqual(this.health, serviceSite.health) && this.priority == serviceSite.priority && this.type == serviceSite.type;
    }

    @Override
    public final int hashCode() {
        int hash = ((this.id.hashCode() * 31 + this.url.hashCode()) * 31 + this.health.hashCode()) * 31;
        return ((Integer.hashCode(this.priority) + hash) * 31) + this.type.hashCode();
    }

    @Override
    public final String toString() {
        return "ServiceSite(id=" + this.id + ", url=" + this.url + ", health=" + this.health + ", priority=" + this.priority + ", type=" + this.type + ")";
    }
}
