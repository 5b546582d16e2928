/*
 * Probe states; ProbeStateSwitchMap indexes its array by their ordinals.
 */
package app.chat.ui;

/**
 * Three probe states. Ordinals follow declaration order, zero to two.
 */
public enum HealthStatus {
    CHECKING,
    AVAILABLE,
    TIMEOUT;

    HealthStatus() {
    }
}
