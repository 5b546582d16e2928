package app.chat.ui;

/* Maps each AuthPhase ordinal to the case index used when switching on it. */
public abstract class AuthPhaseSwitchMap {
    public static final int[] PHASE_CASES;

    static {
        // Needs at least three AuthPhase values. Ordinal 1 maps to 1, 0 to 2 and 2 to 3, and all
        // other ordinals stay 0.
        int[] mapping = new int[HealthStatus.values().length];
        try {
            mapping[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[0] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        PHASE_CASES = mapping;
    }
}
