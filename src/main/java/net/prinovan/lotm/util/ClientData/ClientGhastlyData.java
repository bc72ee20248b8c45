/*
 * Maps UUIDs to a remaining ghastly timer in ticks; tick must run once per client tick to count
 * every entry down and remove the ones that reach zero.
 */
package net.prinovan.lotm.util.ClientData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class ClientGhastlyData {

    private static final Map<UUID, Integer> ghastly = new HashMap<>();

    public static void setGhastly(boolean value, UUID uuid, int timerTicks) {
        if (value) {
            // Only a longer timer replaces the current one: with 40 ticks left, a new 20 is
            // ignored, while a new 60 replaces it.
            int currentTimer = ghastly.getOrDefault(uuid, 0);
            if (timerTicks > currentTimer) {
                ghastly.put(uuid, timerTicks);
            }
        } else {
            ghastly.remove(uuid);
        }
    }

    public static boolean getGhastly(UUID uuid) {
        return ghastly.containsKey(uuid) && ghastly.get(uuid) > 0;
    }

    /**
     * The map is changed through the iterator and entry.setValue, so no
     * ConcurrentModificationException occurs while entries are removed.
     */
    public static void tick() {
        Iterator<Map.Entry<UUID, Integer>> iterator = ghastly.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            int newTimer = entry.getValue() - 1;
            if (newTimer <= 0) {
                iterator.remove();
            } else {
                entry.setValue(newTimer);
            }
        }
    }

    public static int getRemainingTicks(UUID uuid) {
        // Returns 0 for entities that are not ghastly.
        return ghastly.getOrDefault(uuid, 0);
    }

    public static void clearAll() {
        ghastly.clear();
    }
}
