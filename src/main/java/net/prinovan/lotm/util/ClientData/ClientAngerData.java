package net.prinovan.lotm.util.ClientData;

/**
 * The local player's anger as last synced; 0 hides the anger overlay.
 */
public class ClientAngerData {
    private static volatile int anger = 0;

    /** Negative values are stored as 0. */
    public static void setAnger(int value) {
        anger = Math.max(0, value);
    }

    public static int getAnger() {
        return anger;
    }
}
