/*
 * Holds the local client's last synced digestion, immersion and sequence name as static values, so
 * any client code can read them without a reference to the player.
 */
package net.prinovan.lotm.util.ClientData;

public class ClientActingData {

    private static int digestion = 0;
    private static int immersion = 0;
    private static String sequenceName = "";

    /**
     * Overwrites all three values at once; an empty or null name makes isActive report false while
     * the two numbers keep whatever was passed.
     */
    public static void set(int digestion, int immersion, String sequenceName) {
        ClientActingData.digestion = digestion;
        ClientActingData.immersion = immersion;
        ClientActingData.sequenceName = sequenceName;
    }

    /** True when a sequence name has been synced. */
    public static boolean isActive() {
        return sequenceName != null && !sequenceName.isEmpty();
    }

    public static int getDigestion() {
        return digestion;
    }

    public static int getImmersion() {
        return immersion;
    }

    public static String getSequenceName() {
        return sequenceName;
    }
}
