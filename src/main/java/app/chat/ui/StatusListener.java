package app.chat.ui;

/**
 * Paired callbacks reported at the start and at the end of an operation.
 */
public interface StatusListener {
    void onStart();

    void onFinish();
}
