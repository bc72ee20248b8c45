/*
 * Holds whether the crimson moon is active on the client, as a volatile flag so that writes made
 * on one thread are visible to others.
 */
package net.prinovan.lotm.util.ClientData;

public class ClientCrimsonMoonData {

    private static volatile boolean crimsonMoon = false;

    public static void set(boolean active) {
        crimsonMoon = active;
    }

    public static boolean isCrimsonMoon() {
        return crimsonMoon;
    }
}
