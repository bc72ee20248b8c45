package net.prinovan.lotm.util.ClientData;

/**
 * The local player's stored flesh and blood, as synced by the Secrets Supplicant tick.
 */
public class ClientFleshBloodData {
    private static volatile int amount = 0;

    public static void setAmount(int value) {
        // A negative amount is stored as 0.
        amount = Math.max(0, value);
    }

    public static int getAmount() {
        return amount;
    }
}
