package net.prinovan.lotm.util.ClientData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Entities, by network id, that this client does not draw for a number of ticks.
 */
public class ClientShouldntRenderData {
    /**
     * Keyed by network id, not UUID.
     */
    private static final Map<Integer, Integer> hidden = new HashMap<>();

    /** A timer of 0 or less shows the entity again at once. */
    public static synchronized void set(int entityId, int ticks) {
        if (ticks > 0) {
            hidden.put(entityId, ticks);
        } else {
            hidden.remove(entityId);
        }
    }

    /** Call once per client tick. */
    public static synchronized void tick() {
        Iterator<Map.Entry<Integer, Integer>> iterator = hidden.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> entry = iterator.next();
            // Example: a timer of 2 hides the entity until the second tick removes it.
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
