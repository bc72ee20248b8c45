/*
 * Stores a single client-side flag for whether a reclaim is in progress, with a plain setter and
 * getter.
 */
package net.prinovan.lotm.util.ClientData;

public class ClientEvilSpiritReclaimData {

    private static boolean reclaiming;

    public static void setReclaiming(boolean isReclaiming) {
        reclaiming = isReclaiming;
    }

    public static boolean isReclaiming() {
        return reclaiming;
    }
}
