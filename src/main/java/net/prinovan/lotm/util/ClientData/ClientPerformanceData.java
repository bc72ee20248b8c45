package net.prinovan.lotm.util.ClientData;

/**
 * Holds the client side of the current performance. {@link #getRemainingSeconds()} gives the
 * remaining duration in whole seconds.
 */
public class ClientPerformanceData {
    private static int performanceTicks = 0;
    private static int performingSequence = -1;

    public static void set(int ticks, int sequence) {
        performanceTicks = Math.max(0, ticks);
        // A zero or negative duration clears the sequence, so isPerforming stays false.
        performingSequence = performanceTicks > 0 ? sequence : -1;
    }

    /** Call once per client tick so the timer counts down without further server syncs. */
    public static void tickDown() {
        if (performanceTicks > 0) {
            performanceTicks--;
            if (performanceTicks == 0) {
                performingSequence = -1;
            }
        }
    }

    public static boolean isPerforming() {
        return performanceTicks > 0 && performingSequence >= 0;
    }

    public static int getSequence() {
        return performingSequence;
    }

    public static int getRemainingSeconds() {
        if (performanceTicks <= 0) return 0;
        // Rounds up: 21 ticks gives 2 seconds and 20 ticks gives 1, so the display shows 0 only
        // once the timer ends.
        return (performanceTicks + 19) / 20;
    }

    public static void clearAll() {
        performanceTicks = 0;
        performingSequence = -1;
    }
}
