package net.prinovan.lotm.util.ClientData;

import java.util.HashMap;
import java.util.Map;

import net.prinovan.lotm.beyonder.api.BeyonderClass;

/**
 * The local player's corruption per pathway, in percent. A pathway without an entry reads as 0.
 */
public class ClientCorruptionData {
    /**
     * A plain HashMap, so every access must stay inside these synchronized methods.
     */
    private static final Map<BeyonderClass, Integer> corruption = new HashMap<>();

    public static synchronized int getCorruption(BeyonderClass pathway) {
        return pathway == null ? 0 : corruption.getOrDefault(pathway, 0);
    }

    /** Replaces every entry with the server's. */
    public static synchronized void setCorruption(Map<BeyonderClass, Integer> values) {
        // Clearing and filling under one lock means a pathway missing from the new values reads as
        // 0 afterwards.
        corruption.clear();
        corruption.putAll(values);
    }
}
