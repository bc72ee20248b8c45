package net.prinovan.lotm.util.ClientData;

/**
 * Client-side mirror of whether the local player's Holy Eye is active.
 */
public class ClientHolyEyeData {

    private static boolean active;

    public static void setActive(boolean value) {
        active = value;
    }

    public static boolean isActive() {
        return active;
    }
}
