package app.chat.ui;

/**
 * Three probe states. Ordinals follow declaration order, zero to two.
 */
public enum ProbeState {
    CHECKING,
    AVAILABLE,
    TIMEOUT;

    ProbeState() {
    }
}
