/*
 * Immutable value describing an external sign-in flow that is still pending. It holds the flow and
 * request ids, handoff secret, provider, Environment2, native and web origins, entry URL and
 * expiry. equals, hashCode and toString cover all nine fields in declared order.
 */
package app.chat.ui;

import kotlin.jvm.internal.Intrinsics;

public final class PendingExternalAuth {

  public final String flowId;
  public final String handoffSecret;
  public final String provider;
  public final Environment2 environment;
  public final String origin;
  public final String webOrigin;
  public final String entryUrl;
  public final String requestId;
  public final long expiresAt;

  public PendingExternalAuth(String flowId, String handoffSecret, String provider, Environment2 environment, String origin, String webOrigin, String entryUrl, String requestId, long expiresAt) {
    // Only environment is checked here: a null environment throws at construction, while the
    // string fields are accepted as given.
    Intrinsics.checkNotNullParameter(environment, "environment");

    this.flowId = flowId;
    this.handoffSecret = handoffSecret;
    this.provider = provider;
    this.environment = environment;
    this.origin = origin;
    this.webOrigin = webOrigin;
    this.entryUrl = entryUrl;
    this.requestId = requestId;
    this.expiresAt = expiresAt;
  }

  @Override
  public final boolean equals(Object other) {
    if(this == other) {
      return true;
    }

    if(!(other instanceof PendingExternalAuth)) {
      return false;
    }

    PendingExternalAuth pendingExternalAuth = (PendingExternalAuth)other;

    if(!Intrinsics.areEqual(this.flowId, pendingExternalAuth.flowId)) {
      return false;
    }

    if(!Intrinsics.areEqual(this.handoffSecret, pendingExternalAuth.handoffSecret)) {
      return false;
    }

    if(!Intrinsics.areEqual(this.provider, pendingExternalAuth.provider)) {
      return false;
    }

    // environment is compared by reference rather than with equals.
    if(this.environment != pendingExternalAuth.environment) {
      return false;
    }

    if(!Intrinsics.areEqual(this.origin, pendingExternalAuth.origin)) {
      return false;
    }

    if(!Intrinsics.areEqual(this.webOrigin, pendingExternalAuth.webOrigin)) {
      return false;
    }

    if(!Intrinsics.areEqual(this.entryUrl, pendingExternalAuth.entryUrl)) {
      return false;
    }

    if(!Intrinsics.areEqual(this.requestId, pendingExternalAuth.requestId)) {
      return false;
    }

    // expiresAt is compared as a plain number, so two values that match in every other field but
    // differ in expiry are not equal.
    return this.expiresAt == pendingExternalAuth.expiresAt;
  }

  @Override
  public final int hashCode() {
    // Multiplier-31 fold: each step multiplies the running hash by 31 and adds the next field,
    // ending with Long.hashCode(expiresAt). It calls hashCode on environment and on each string
    // field, so all of them must be non-null.
    return Long.hashCode(this.expiresAt) + ((((((((((this.environment
            .hashCode() + ((((this.flowId.hashCode() * 31 + this.handoffSecret.hashCode()) * 31) + this.provider.hashCode()) * 31)) * 31) + this.origin.hashCode()) * 31) + this.webOrigin.hashCode()) * 31) + this.entryUrl.hashCode()) * 31) + this.requestId.hashCode()) * 31);
  }

  @Override
  public final String toString() {
    // Prints every field with its name, in declared order.
    return "PendingExternalAuth(flowId=" + this.flowId + ", handoffSecret=" + this.handoffSecret + ", provider=" + this.provider + ", environment=" + this.environment + ", origin=" + this.origin + ", webOrigin=" + this.webOrigin + ", entryUrl=" + this.entryUrl + ", requestId=" + this.requestId + ", expiresAt=" + this.expiresAt + ')';
  }
}
