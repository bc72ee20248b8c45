/*
 * Keeps a tick countdown for each possessed host UUID: setPossessedHost starts, extends or removes
 * one, tick lowers every timer by one per call and drops those reaching zero, and isPossessedHost
 * is true while a positive timer remains.
 */
package net.prinovan.lotm.util.ClientData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class ClientPossessedHostData {
    private static final Map<UUID, Integer> hosts = new HashMap<>();

    public static void setPossessedHost(boolean value, UUID hostUUID, int timerTicks) {
        if (value) {
            // Syncs only ever lengthen a timer: with 40 stored, 30 is ignored and 60 replaces it.
            // A timerTicks of zero or less never creates an entry.
            int currentTimer = hosts.getOrDefault(hostUUID, 0);
            if (timerTicks > currentTimer) {
                hosts.put(hostUUID, timerTicks);
            }
        } else {
            hosts.remove(hostUUID);
        }
    }

    public static boolean isPossessedHost(UUID hostUUID) {
        return hosts.containsKey(hostUUID) && hosts.get(hostUUID) > 0;
    }

    public static void tick() {
        Iterator<Map.Entry<UUID, Integer>> iterator = hosts.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            // A host set with 3 ticks reads as possessed until the third tick call removes it.
            int newTimer = entry.getValue() - 1;
            if (newTimer <= 0) {
                iterator.remove();
            } else {
                entry.setValue(newTimer);
            }
        }
    }

    public static void clearAll() {
        hosts.clear();
    }
}
