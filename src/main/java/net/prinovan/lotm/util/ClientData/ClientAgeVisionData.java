package net.prinovan.lotm.util.ClientData;

import java.util.HashMap;
import java.util.Map;

public class ClientAgeVisionData {

    // Display percentage per entity id, from the latest server snapshot.
    private static Map<Integer, Integer> percents = new HashMap<>();
    // When the last snapshot arrived. Used to expire the snapshot if the server stops syncing,
    // so percentages never linger on screen indefinitely.
    private static long lastSyncMillis = Long.MIN_VALUE;

    /**
     * Takes the map itself as the new snapshot, so later changes to it by the caller show through
     * here.
     */
    public static void setSnapshot(Map<Integer, Integer> snapshot) {
        percents = snapshot;
        lastSyncMillis = System.currentTimeMillis();
    }

    /** Display percentage for an entity, or 0 if it has none (or the snapshot is stale). */
    public static int getPercent(int entityId) {
        // Stale after 3000 ms without a new snapshot. Long.MIN_VALUE keeps the check away from
        // overflow, because the empty map returns first.
        if (percents.isEmpty() || System.currentTimeMillis() - lastSyncMillis > 3000) {
            return 0;
        }
        return percents.getOrDefault(entityId, 0);
    }

    /**
     * Also resets the timestamp, so a cleared state reads 0 until the next snapshot arrives.
     */
    public static void clearAll() {
        percents = new HashMap<>();
        lastSyncMillis = Long.MIN_VALUE;
    }
}
