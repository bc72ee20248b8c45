/*
 * Maps a possessed entity's UUID to a block state id and a countdown in ticks; tick must be called
 * once per client tick to age every entry and drop the expired ones.
 */
package net.prinovan.lotm.util.ClientData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class ClientBlockPossessionData {
    /**
     * Each value is {blockStateId, remaining ticks}, and tick changes index 1 in place.
     */
    private static final Map<UUID, int[]> possessed = new HashMap<>();

    public static void setPossessed(boolean value, UUID uuid, int blockStateId, int timerTicks) {
        if (value) {
            possessed.put(uuid, new int[]{blockStateId, timerTicks});
        } else {
            possessed.remove(uuid);
        }
    }

    public static boolean isPossessed(UUID uuid) {
        return possessed.containsKey(uuid);
    }

    public static int getBlockStateId(UUID uuid) {
        int[] entry = possessed.get(uuid);
        // An entity that is not possessed yields 0, so callers should check isPossessed first.
        return entry == null ? 0 : entry[0];
    }

    public static void tick() {
        Iterator<Map.Entry<UUID, int[]>> iterator = possessed.entrySet().iterator();
        while (iterator.hasNext()) {
            int[] entry = iterator.next().getValue();
            entry[1]--;
            // A timer of 1 is removed on the first tick; a zero or negative timer is also removed
            // on the next tick instead of lingering.
            if (entry[1] <= 0) {
                iterator.remove();
            }
        }
    }

    public static void clearAll() {
        possessed.clear();
    }
}
