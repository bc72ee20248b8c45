/*
 * Holds a tick countdown per wraith UUID: setWraith starts, extends or removes one, tick lowers
 * each by one per call and drops it at zero, and getWraith is true while a positive timer remains.
 */
package net.prinovan.lotm.util.ClientData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class ClientWraithData {
    private static final Map<UUID, Integer> wraiths = new HashMap<>();

    public static void setWraith(boolean value, UUID wraithUUID, int timerTicks) {
        if (value) {
            // Updates only lengthen a timer: with 100 stored, an incoming 80 is ignored. A zero or
            // negative timerTicks never adds an entry.
            int currentTimer = wraiths.getOrDefault(wraithUUID, 0);
            if (timerTicks > currentTimer) {
                wraiths.put(wraithUUID, timerTicks);
            }
        } else {
            wraiths.remove(wraithUUID);
        }
    }

    public static boolean getWraith(UUID uuid) {
        return wraiths.containsKey(uuid) && wraiths.get(uuid) > 0;
    }

    public static void tick() {
        // Removal goes through the iterator because removing through the map mid-loop would throw
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, Integer>> iterator = wraiths.entrySet().iterator();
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

    public static void clearAll() {
        wraiths.clear();
    }
}
