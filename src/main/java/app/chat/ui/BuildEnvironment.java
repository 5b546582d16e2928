package app.chat.ui;

/**
 * key is the lowercase form and label the uppercase form of each value.
 */
public enum BuildEnvironment {

  STAGE("stage", "STAGE"),
  DEBUG("debug", "DEBUG"),
  DEV("dev", "DEV"),
  LOCAL("local", "LOCAL");
  public final String key;
  public final String label;
  /** Shown on the (hidden) environment line; the setting lorvito.baseUrl.<key>, empty when unset. */
  public final String baseUrl = System.getProperty("lorvito.baseUrl." + name().toLowerCase(java.util.Locale.ROOT), "");

  private BuildEnvironment(String key, String label) {
    this.key = key;
    this.label = label;
  }
}
