/*
 * Client-side timed lock: lockFor sets an end time from a tick count, and isLocked compares the
 * clock against it.
 */
package net.prinovan.lotm.util.MarauderClientData;

public class ClientThoughtsStolenData {

    private static long lockUntilMillis = 0L;

    public static void lockFor(int ticks) {
        // Each tick counts as 50 ms, so 40 ticks lock for 2000 ms. Zero or negative ticks remove
        // the lock.
        lockUntilMillis = ticks <= 0 ? 0L : System.currentTimeMillis() + (ticks * 50L);
    }

    public static boolean isLocked() {
        return System.currentTimeMillis() < lockUntilMillis;
    }
}
