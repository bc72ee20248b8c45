/*
 * Tracks, by UUID, which entities are flagged active on the client, in a concurrent set that
 * packet handling and rendering threads can share safely.
 */
package net.prinovan.lotm.util.ClientData;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ClientEvilAbominationData {

    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();

    public static void set(UUID uuid, boolean active) {
        if (active) {
            ACTIVE.add(uuid);
        } else {
            ACTIVE.remove(uuid);
        }
    }

    public static boolean isActive(UUID uuid) {
        return ACTIVE.contains(uuid);
    }

    public static void clearAll() {
        ACTIVE.clear();
    }
}
