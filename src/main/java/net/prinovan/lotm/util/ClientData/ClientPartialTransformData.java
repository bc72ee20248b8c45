/*
 * Records which players have a partial transform switched on; set adds or removes a player,
 * isActive checks membership and clearAll empties everything, with the concurrent set allowing
 * calls from different threads.
 */
package net.prinovan.lotm.util.ClientData;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Players whose partial transform is currently active on the client. */
public class ClientPartialTransformData {
    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();

    /**
     * Repeating the same call has no further effect. A null UUID throws, since the concurrent set
     * rejects null.
     */
    public static void set(UUID playerUUID, boolean active) {
        if (active) ACTIVE.add(playerUUID);
        else ACTIVE.remove(playerUUID);
    }

    public static boolean isActive(UUID playerUUID) {
        return ACTIVE.contains(playerUUID);
    }

    public static void clearAll() {
        ACTIVE.clear();
    }
}
