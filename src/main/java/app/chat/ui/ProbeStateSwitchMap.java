/*
 * Built once at class load and sized from HealthStatus.values(), so a new status gets an entry
 * that defaults to case 0.
 */
package app.chat.ui;

/* Maps each HealthStatus ordinal to the case index the service rows switch on: only TIMEOUT has a case. */
public abstract class ProbeStateSwitchMap {
    public static final int[] STATUS_CASES;

    static {
        // TIMEOUT maps to 1, the case that dims a row; CHECKING and AVAILABLE stay 0.
        int[] mapping = new int[HealthStatus.values().length];
        mapping[HealthStatus.TIMEOUT.ordinal()] = 1;
        STATUS_CASES = mapping;
    }
}
