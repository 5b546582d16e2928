package app.chat.ui;

/**
 * Network reports that MainActivity gives each page: back online, or gone offline.
 */
public interface StatusListener {
    void onOnline();

    void onOffline();
}
