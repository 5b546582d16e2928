package app.chat.ui;

import kotlin.jvm.internal.Intrinsics;

public final class MobileAuthEndpoint {
    public final Environment2 environment;
    public final String origin;

    public MobileAuthEndpoint(Environment2 environment, String origin) {
        Intrinsics.checkNotNullParameter(environment, "environment");
        this.environment = environment;
        this.origin = origin;
    }

    /**
     * environment is compared by reference and origin through Intrinsics.areEqual. Both must match.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // Check if the object is an instance of MobileAuthEndpoint
        if (!(other instanceof MobileAuthEndpoint)) {
            return false;
        }

        // Cast the object to MobileAuthEndpoint
        MobileAuthEndpoint otherEndpoint = (MobileAuthEndpoint) other;

        // Compare environment
        if (this.environment != otherEndpoint.environment) {
            return false;
        }

        // Compare origin
        if (!Intrinsics.areEqual(this.origin, otherEndpoint.origin)) {
            return false;
        }

        // If all checks passed, the objects are equal
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is environment.hashCode() * 31 + origin.hashCode(); for example, hashes 2 and 5
        // give 67. origin must be non-null here.
        int environmentHash = this.environment.hashCode() * 31;
        return this.origin.hashCode() + environmentHash;
    }

    @Override
    public final String toString() {
        return "MobileAuthEndpoint(environment=" + this.environment + ", origin=" + this.origin + ')';
    }
}
