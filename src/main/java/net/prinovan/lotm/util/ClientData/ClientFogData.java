package net.prinovan.lotm.util.ClientData;

/**
 * Ticks left of the thick fog that Apprentice corruption lays over the local player's view.
 */
public class ClientFogData {
    private static volatile int fogTicks = 0;

    /** A new fog replaces whatever time was left. */
    public static void setFog(int ticks) {
        // A negative time is stored as 0.
        fogTicks = Math.max(0, ticks);
    }

    /** Call once per client tick. */
    public static void tick() {
        // Stops at 0 and never goes negative.
        if (fogTicks > 0) {
            fogTicks--;
        }
    }
}
