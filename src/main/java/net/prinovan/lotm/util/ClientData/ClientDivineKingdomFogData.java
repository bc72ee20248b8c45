/*
 * Reports whether the client is inside a divine kingdom fog through a lease: each inside update
 * keeps the fog active for 1500 ms, so it fades out by itself if the server stops sending updates.
 */
package net.prinovan.lotm.util.ClientData;

public class ClientDivineKingdomFogData {

    private static final long LEASE_MILLIS = 1500;

    private static long expiryMillis;
    private static boolean owner;

    public static void update(boolean inside, boolean isOwner) {
        if (inside) {
            expiryMillis = System.currentTimeMillis() + LEASE_MILLIS;
            owner = isOwner;
        } else {
            // Leaving clears the lease at once; owner keeps its last value, so it should only be
            // read while isActive is true.
            expiryMillis = 0;
        }
    }

    public static boolean isActive() {
        return System.currentTimeMillis() < expiryMillis;
    }

    public static boolean isOwner() {
        return owner;
    }
}
