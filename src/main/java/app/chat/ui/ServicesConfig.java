/*
 * Immutable snapshot of a services configuration: format version, lifetime in seconds, generation
 * time, and the web and API site lists. Equality and hashing cover all five fields.
 */
package app.chat.ui;

import java.util.List;

/** 服务配置：版本、有效期（秒）、生成时间，以及网页与接口站点列表。 */
public final class ServicesConfig {
    public final int version;
    public final long ttlSeconds;
    public final long generatedAt;
    /**
     * The site lists are typed Object but are set only from the List constructor arguments. equals
     * and hashCode delegate to them, so list order matters and both lists must be non-null.
     */
    public final Object webSites;
    public final Object apiSites;

    public ServicesConfig(int version, long ttlSeconds, long generatedAt, List webSites, List apiSites) {
        this.version = version;
        this.ttlSeconds = ttlSeconds;
        this.generatedAt = generatedAt;
        this.webSites = webSites;
        this.apiSites = apiSites;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ServicesConfig)) {
            return false;
        }
        ServicesConfig that = (ServicesConfig) other;
        return this.version == that.version
                && this.ttlSeconds == that.ttlSeconds
                && this.generatedAt == that.generatedAt
                && this.webSites.equals(that.webSites)
                && this.apiSites.equals(that.apiSites);
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(this.version);
        result = result * 31 + Long.hashCode(this.ttlSeconds);
        // For example, version 1 with ttlSeconds 0 and generatedAt 0 gives 1 * 31 * 31 = 961
        // before the two list hashes are folded in.
        result = result * 31 + Long.hashCode(this.generatedAt);
        result = result * 31 + this.webSites.hashCode();
        return result * 31 + this.apiSites.hashCode();
    }

    @Override
    public final String toString() {
        return "ServicesConfig(version=" + this.version + ", ttlSeconds=" + this.ttlSeconds
                + ", generatedAt=" + this.generatedAt + ", webSites=" + this.webSites
                + ", apiSites=" + this.apiSites + ")";
    }
}
