package net.prinovan.lotm.util.ClientData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Which players wear the flesh cloak, each with the ticks left before the entry lapses.
 */
public class ClientFleshCloakData {
    private static final Map<UUID, Integer> cloaked = new HashMap<>();

    /** Turning the cloak off removes the entry at once, whatever time is left. */
    public static synchronized void setFleshCloak(boolean value, UUID uuid, int timerTicks) {
        // A timer of 0 or less counts as turning the cloak off.
        if (value && timerTicks > 0) {
            cloaked.put(uuid, timerTicks);
        } else {
            cloaked.remove(uuid);
        }
    }

    public static synchronized boolean getFleshCloak(UUID uuid) {
        return cloaked.getOrDefault(uuid, 0) > 0;
    }

    /** Call once per client tick; entries are removed when their timer runs out. */
    public static synchronized void tick() {
        Iterator<Map.Entry<UUID, Integer>> iterator = cloaked.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            // Example: a timer of 3 reads true until the third tick, which removes the entry.
            int left = entry.getValue() - 1;
            if (left <= 0) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                iterator.remove();
            } else {
                entry.setValue(left);
            }
        }
    }
}
