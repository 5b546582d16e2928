/*
 * Immutable value that pairs a ServicesConfig with the ConfigSource it came from and its fetchedAt
 * time, with equality over all three fields.
 */
package app.chat.ui;

import kotlin.jvm.internal.Intrinsics;

public final class LoadedServicesConfig {

  public final ServicesConfig config;
  public final ConfigSource source;
  public final long fetchedAt;

  public LoadedServicesConfig(ServicesConfig config, ConfigSource source, long fetchedAt) {
    this.config = config;
    this.source = source;
    this.fetchedAt = fetchedAt;
  }

  @Override
  public final boolean equals(Object other) {
    if(this == other) {
      return true;
    }

    if(!(other instanceof LoadedServicesConfig)) {
      return false;
    }

    LoadedServicesConfig loadedServicesConfig = (LoadedServicesConfig)other;

    if(!Intrinsics.areEqual(this.config, loadedServicesConfig.config)) {
      return false;
    }

    // source is compared by reference, not with equals.
    if(this.source != loadedServicesConfig.source) {
      return false;
    }

    return this.fetchedAt == loadedServicesConfig.fetchedAt;
  }

  @Override
  public final int hashCode() {
    // Folds config, source and fetchedAt with multiplier 31, the same fields that equals checks,
    // so equal values hash the same. config and source must be non-null here.
    return Long.hashCode(fetchedAt) + (this.source.hashCode() + (config.hashCode() * 31)) * 31;
  }

  @Override
  public final String toString() {
    return "LoadedServicesConfig(config=" + this.config + ", source=" + this.source + ", fetchedAt=" + fetchedAt + ")";
  }
}
