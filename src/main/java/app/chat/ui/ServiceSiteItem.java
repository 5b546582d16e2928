/*
 * Value holder pairing a service site with a health status and a response time in milliseconds.
 * status and responseTimeMs may be null, while site must be non-null for hashing.
 */
package app.chat.ui;

import kotlin.jvm.internal.Intrinsics;

/** 服务站点条目：站点、状态及响应时间（毫秒）。 */
public final class ServiceSiteItem {
    public final ServiceSite site;
    public final HealthStatus status;
    public final Long responseTimeMs;

    public ServiceSiteItem(ServiceSite site, HealthStatus status, Long responseTimeMs) {
        this.site = site;
        this.status = status;
        this.responseTimeMs = responseTimeMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ServiceSiteItem)) {
            return false;
        }
        ServiceSiteItem that = (ServiceSiteItem) other;
        return Intrinsics.areEqual(this.site, that.site)
                && this.status == that.status
                && Intrinsics.areEqual(this.responseTimeMs, that.responseTimeMs);
    }

    @Override
    public final int hashCode() {
        int result = this.site.hashCode();
        int statusHash = this.status == null ? 0 : this.status.hashCode();
        result = result * 31 + statusHash;
        // For example, a null status with a time of 120 gives (site.hashCode() * 31 + 0) * 31 +
        // 120, since Long.hashCode(120) is 120.
        return result * 31 + (this.responseTimeMs != null ? this.responseTimeMs.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "ServiceSiteItem(site=" + this.site + ", status=" + this.status + ", responseTimeMs=" + this.responseTimeMs + ")";
    }
}
