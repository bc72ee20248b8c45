/*
 * Only positive counts are stored: set with zero or less removes the entry, so getHeads gives 0
 * both for unknown players and cleared ones.
 */
package net.prinovan.lotm.util.ClientData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Trinity Body head count per player, for rendering. */
public class ClientTrinityBodyData {
    private static final Map<UUID, Integer> HEADS = new ConcurrentHashMap<>();

    public static void set(UUID uuid, int heads) {
        if (heads <= 0) HEADS.remove(uuid);
        else HEADS.put(uuid, heads);
    }

    public static int getHeads(UUID uuid) {
        return HEADS.getOrDefault(uuid, 0);
    }

    public static void clearAll() {
        HEADS.clear();
    }
}
