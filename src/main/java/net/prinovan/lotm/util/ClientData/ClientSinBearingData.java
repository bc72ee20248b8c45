/*
 * Holds the UUIDs of players bearing sin in a concurrent set that set fills or empties one player
 * at a time.
 */
package net.prinovan.lotm.util.ClientData;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Players currently bearing sin on the client. */
public class ClientSinBearingData {
    private static final Set<UUID> BEARING = ConcurrentHashMap.newKeySet();

    /**
     * Repeated calls change nothing; a null UUID throws, since the set rejects null.
     */
    public static void set(UUID player, boolean active) {
        if (active) BEARING.add(player);
        else BEARING.remove(player);
    }

    public static boolean isActive(UUID player) {
        return BEARING.contains(player);
    }
}
