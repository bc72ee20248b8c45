package net.prinovan.lotm.util.ClientData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Entities drawn with an enlarged shadow: the shadow size and the ticks it has left.
 */
public class ClientShadowData {
    /**
     * The record is immutable, so tick stores a new Shadow that keeps the same size.
     */
    private record Shadow(int ticks, float size) {
    }

    private static final Map<UUID, Shadow> shadows = new HashMap<>();

    /** Turning the shadow off, or a timer of 0, removes the entry. */
    public static synchronized void setShadow(boolean value, UUID uuid, int timerTicks, float size) {
        // A timer of 0 or less removes the entry.
        if (value && timerTicks > 0) {
            shadows.put(uuid, new Shadow(timerTicks, size));
        } else {
            shadows.remove(uuid);
        }
    }

    /** Call once per client tick. */
    public static synchronized void tick() {
        Iterator<Map.Entry<UUID, Shadow>> iterator = shadows.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Shadow> entry = iterator.next();
            // Example: a timer of 1 is removed on the first tick.
            int left = entry.getValue().ticks() - 1;
            if (left <= 0) {
                // Removing through the iterator avoids a ConcurrentModificationException.
                iterator.remove();
            } else {
                entry.setValue(new Shadow(left, entry.getValue().size()));
            }
        }
    }
}
