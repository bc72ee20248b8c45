/*
 * Stores one client-side instigation amount as a plain float with a setter and getter and no range
 * check.
 */
package net.prinovan.lotm.util.ClientData;

public class ClientInstigationData {

    private static float instigation;

    public static void setInstigation(float instigationAmount) {
        instigation = instigationAmount;
    }

    public static float getInstigation() {
        return instigation;
    }
}
