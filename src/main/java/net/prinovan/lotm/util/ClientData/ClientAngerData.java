package net.prinovan.lotm.util.ClientData;

/**
 * The local player's anger; 0 hides the anger overlay.
 */
public class ClientAngerData {
    /**
     * Volatile: read without a lock, it always sees the latest write.
     */
    private static volatile int anger = 0;

    public static int getAnger() {
        return anger;
    }
}
