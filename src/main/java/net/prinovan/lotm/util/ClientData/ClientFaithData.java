package net.prinovan.lotm.util.ClientData;

import java.util.HashMap;
import java.util.Map;

import net.prinovan.lotm.beyonder.api.Faith;

/**
 * Client-side cache of each entity's faith, built from server snapshots.
 */
public class ClientFaithData {

    private static Map<Integer, Faith> faiths = new HashMap<>();
    // Game time of the last received snapshot, so stale data can be told apart.
    private static long lastSyncGameTime = Long.MIN_VALUE;

    /**
     * Stores the map itself, and gameTime marks when the snapshot was taken.
     */
    public static void setSnapshot(Map<Integer, Faith> snapshot, long gameTime) {
        faiths = snapshot;
        lastSyncGameTime = gameTime;
    }

    public static Faith getFaith(int entityId) {
        // Unknown entities get Faith.NONE and never null.
        return faiths.getOrDefault(entityId, Faith.NONE);
    }

    /** Whether the snapshot is recent enough to trust. */
    public static boolean isFresh(long gameTime) {
        // Fresh for up to 100 game ticks. Never fresh before the first snapshot.
        return lastSyncGameTime != Long.MIN_VALUE && gameTime - lastSyncGameTime <= 100;
    }
}
