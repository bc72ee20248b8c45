package net.prinovan.lotm.util.ClientData;

/**
 * A mouse sensitivity multiplier that lasts for a number of ticks; once the timer runs out the
 * multiplier returns to 1.
 */
public class ClientSensitivityData {
    private static volatile float sensitivityMultiplier = 1.0f;
    private static volatile int sensitivityTimer = 0;

    public static void setSensitivityMultiplier(float multiplier) {
        // The multiplier has no effect unless a timer above 0 is running.
        sensitivityMultiplier = multiplier;
    }

    public static void setSensitivityTimer(int ticks) {
        // A timer of 0 or less ends the effect and resets the multiplier to 1.
        sensitivityTimer = Math.max(0, ticks);
        if (sensitivityTimer == 0) {
            sensitivityMultiplier = 1.0f;
        }
    }

    /** 1 whenever no timer is running. */
    public static float getSensitivityMultiplier() {
        return sensitivityTimer > 0 ? sensitivityMultiplier : 1.0f;
    }

    /** Call once per client tick. */
    public static void tick() {
        // The multiplier resets on the same tick the timer reaches 0.
        if (sensitivityTimer > 0 && --sensitivityTimer == 0) {
            sensitivityMultiplier = 1.0f;
        }
    }
}
