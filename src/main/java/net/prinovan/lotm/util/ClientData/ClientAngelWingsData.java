package net.prinovan.lotm.util.ClientData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side cache of which players currently have their Angel wings active and in what
 * colour (packed ARGB).
 */
public class ClientAngelWingsData {

    private static final int DEFAULT_COLOR = 0xFFFFFFFF; // opaque white
    /**
     * Concurrent map, so network and render threads can read and write it without locking.
     */
    private static final Map<UUID, Integer> ACTIVE_COLORS = new ConcurrentHashMap<>();

    /**
     * Inactive removes the entry, so presence in the map alone means the wings are active.
     */
    public static void set(UUID uuid, boolean active, int color) {
        if (active) {
            ACTIVE_COLORS.put(uuid, color);
        } else {
            ACTIVE_COLORS.remove(uuid);
        }
    }

    public static boolean isActive(UUID uuid) {
        return ACTIVE_COLORS.containsKey(uuid);
    }

    public static int getColor(UUID uuid) {
        // Players without active wings get opaque white and not 0, which would be transparent.
        return ACTIVE_COLORS.getOrDefault(uuid, DEFAULT_COLOR);
    }

    public static void clearAll() {
        ACTIVE_COLORS.clear();
    }
}
