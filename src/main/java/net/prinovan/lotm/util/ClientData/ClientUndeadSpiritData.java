/*
 * Keeps per UUID a days-remaining value and a tick countdown in two maps that always share keys:
 * setData writes or removes both, tick counts timers down and removes both entries at zero, and
 * getDays reports days only while a timer is positive.
 */
package net.prinovan.lotm.util.ClientData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class ClientUndeadSpiritData {
    private static final Map<UUID, Integer> days = new HashMap<>();
    private static final Map<UUID, Integer> timers = new HashMap<>();

    /**
     * Both values must be positive to be stored; setData(uuid, 3, 0) therefore clears that player.
     */
    public static void setData(UUID uuid, int daysRemaining, int timerTicks) {
        if (daysRemaining > 0 && timerTicks > 0) {
            days.put(uuid, daysRemaining);
            timers.put(uuid, timerTicks);
        } else {
            days.remove(uuid);
            timers.remove(uuid);
        }
    }

    public static int getDays(UUID uuid) {
        Integer timer = timers.get(uuid);
        if (timer == null || timer <= 0) return 0;
        return days.getOrDefault(uuid, 0);
    }

    public static void tick() {
        Iterator<Map.Entry<UUID, Integer>> iter = timers.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<UUID, Integer> entry = iter.next();
            int newTimer = entry.getValue() - 1;
            if (newTimer <= 0) {
                // The days entry is dropped with its timer so the two maps keep the same keys.
                days.remove(entry.getKey());
                iter.remove();
            } else {
                entry.setValue(newTimer);
            }
        }
    }

    public static void clearAll() {
        days.clear();
        timers.clear();
    }
}
