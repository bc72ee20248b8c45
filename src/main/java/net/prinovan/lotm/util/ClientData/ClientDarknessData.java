/*
 * Holds the client's slowed-by-darkness state in a volatile flag set from outside and read where
 * needed.
 */
package net.prinovan.lotm.util.ClientData;

public class ClientDarknessData {
    private static volatile boolean slowed = false;

    public static void setSlowed(boolean value) {
        slowed = value;
    }

    public static boolean isSlowed() {
        return slowed;
    }
}
