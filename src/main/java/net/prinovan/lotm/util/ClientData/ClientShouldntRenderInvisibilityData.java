package net.prinovan.lotm.util.ClientData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Players hidden from this client (not drawn, not shown on the minimap), each with the ticks the
 * hiding lasts.
 */
public class ClientShouldntRenderInvisibilityData {
    private static final Map<UUID, Integer> hidden = new HashMap<>();

    /** Showing again, or a timer of 0, removes the entry at once. */
    public static synchronized void setShouldntRender(boolean value, UUID uuid, int timerTicks) {
        // A timer of 0 or less counts as showing the player again.
        if (value && timerTicks > 0) {
            hidden.put(uuid, timerTicks);
        } else {
            hidden.remove(uuid);
        }
    }

    public static synchronized boolean getShouldntRender(UUID uuid) {
        return hidden.getOrDefault(uuid, 0) > 0;
    }

    /** Call once per client tick. */
    public static synchronized void tick() {
        Iterator<Map.Entry<UUID, Integer>> iterator = hidden.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            // Example: a timer of 3 hides the player until the third tick removes it.
            int left = entry.getValue() - 1;
            if (left <= 0) {
                // Removing through the iterator avoids a ConcurrentModificationException.
                iterator.remove();
            } else {
                entry.setValue(left);
            }
        }
    }
}
