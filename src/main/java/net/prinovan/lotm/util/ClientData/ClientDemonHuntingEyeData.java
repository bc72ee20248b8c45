/*
 * Stores a single client-side on or off flag for the demon hunting eye, with a plain setter and
 * getter.
 */
package net.prinovan.lotm.util.ClientData;

public class ClientDemonHuntingEyeData {

    private static boolean demonHuntingEye = false;

    public static void setDemonHuntingEye(boolean on) {
        demonHuntingEye = on;
    }

    public static boolean getDemonHuntingEye() {
        return demonHuntingEye;
    }
}
