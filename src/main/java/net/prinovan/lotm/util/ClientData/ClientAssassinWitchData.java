/*
 * Tracks, by UUID, which entities are flagged active on the client; a concurrent key set lets
 * packet handling and rendering threads read and write it without extra locking.
 */
package net.prinovan.lotm.util.ClientData;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ClientAssassinWitchData {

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
