package net.prinovan.lotm.util.ClientData;

import java.util.HashMap;
import java.util.Map;

import net.prinovan.lotm.beyonder.api.BeyonderClass;

/**
 * The local player's corruption per pathway, in percent. Pathways never synced read as 0.
 */
public class ClientCorruptionData {
    private static final Map<BeyonderClass, Integer> corruption = new HashMap<>();

    /** A value of 0 or less removes the pathway, so it no longer shows on the overlay. */
    public static synchronized void setCorruption(BeyonderClass pathway, int percent) {
        if (pathway == null) return;
        if (percent <= 0) {
            corruption.remove(pathway);
        } else {
            corruption.put(pathway, percent);
        }
    }

    public static synchronized int getCorruption(BeyonderClass pathway) {
        return pathway == null ? 0 : corruption.getOrDefault(pathway, 0);
    }

    public static synchronized void clearAll() {
        corruption.clear();
    }
}
