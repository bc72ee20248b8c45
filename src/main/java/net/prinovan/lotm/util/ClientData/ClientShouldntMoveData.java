package net.prinovan.lotm.util.ClientData;

/**
 * Ticks the local player's movement input stays locked; 0 means free to move.
 */
public class ClientShouldntMoveData {
    private static volatile int lockedTicks = 0;

    /** A new lock replaces the old one, so 0 ends a running lock at once. */
    public static void setLockedTicks(int ticks) {
        lockedTicks = Math.max(0, ticks);
    }

    /** Call once per client tick. */
    public static void tick() {
        // Stops at 0 and never goes negative.
        if (lockedTicks > 0) {
            lockedTicks--;
        }
    }
}
