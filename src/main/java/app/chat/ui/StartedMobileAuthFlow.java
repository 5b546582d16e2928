/*
 * Immutable value for a mobile sign-in flow that has been started: flow id, handoff secret,
 * environment name as a string, origin, authorization URL and its expiresInSeconds value. Value
 * equality covers all six fields.
 */
package app.chat.ui;

import kotlin.jvm.internal.Intrinsics;

public final class StartedMobileAuthFlow {

  public final String flowId;
  public final String handoffSecret;
  public final String environment;
  public final String origin;
  public final String authorizationUrl;
  public final long expiresInSeconds;

  /**
   * No field is checked for null here, but hashCode dereferences every string field.
   */
  public StartedMobileAuthFlow(String flowId, String handoffSecret, String environment, String origin, String authorizationUrl, long expiresInSeconds) {
    this.flowId = flowId;
    this.handoffSecret = handoffSecret;
    this.environment = environment;
    this.origin = origin;
    this.authorizationUrl = authorizationUrl;
    this.expiresInSeconds = expiresInSeconds;
  }

  @Override
  public final boolean equals(Object other) {
    if(this == other) {
      return true;
    }

    if(!(other instanceof StartedMobileAuthFlow)) {
      return false;
    }

    StartedMobileAuthFlow startedMobileAuthFlow = (StartedMobileAuthFlow)other;

    if(!Intrinsics.areEqual(this.flowId, startedMobileAuthFlow.flowId)) {
      return false;
    }

    if(!Intrinsics.areEqual(this.handoffSecret, startedMobileAuthFlow.handoffSecret)) {
      return false;
    }

    if(!Intrinsics.areEqual(this.environment, startedMobileAuthFlow.environment)) {
      return false;
    }

    if(!Intrinsics.areEqual(this.origin, startedMobileAuthFlow.origin)) {
      return false;
    }

    if(!Intrinsics.areEqual(this.authorizationUrl, startedMobileAuthFlow.authorizationUrl)) {
      return false;
    }

    // The expiry is compared as a plain long.
    return this.expiresInSeconds == startedMobileAuthFlow.expiresInSeconds;
  }

  @Override
  public final int hashCode() {
    // Multiplier-31 fold over the fields in declared order, with Long.hashCode(expiresInSeconds)
    // added last. That term is (int)(v ^ (v >>> 32)), so a value such as 300 adds exactly 300.
    return Long.hashCode(this.expiresInSeconds) + ((((((((this.flowId.hashCode() * 31 + this.handoffSecret.hashCode()) * 31) + this.environment.hashCode()) * 31) + this.origin.hashCode()) * 31) + this.authorizationUrl.hashCode()) * 31);
  }

  @Override
  public final String toString() {
    // Output lists every field by name, in declared order.
    return "StartedMobileAuthFlow(flowId=" + this.flowId + ", handoffSecret=" + this.handoffSecret + ", environment=" + this.environment + ", origin=" + this.origin + ", authorizationUrl=" + this.authorizationUrl + ", expiresInSeconds=" + this.expiresInSeconds + ')';
  }
}
