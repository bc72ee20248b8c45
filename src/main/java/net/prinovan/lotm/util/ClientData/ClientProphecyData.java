package net.prinovan.lotm.util.ClientData;

import java.util.ArrayList;
import java.util.List;

/**
 * The prophecies shown by the luck overlay. Each element is either a resource location (a
 * prophecy image) or a message, in the order they were resolved.
 */
public class ClientProphecyData {
    private static List<Object> message = new ArrayList<>();

    /** Replaces the list; a null list is stored as empty. */
    public static synchronized void setMessage(List<Object> prophecies) {
        // The list is copied, so later changes by the caller do not reach the overlay.
        message = prophecies == null ? new ArrayList<>() : new ArrayList<>(prophecies);
    }

    /** A copy, so the overlay never holds the live list. */
    public static synchronized List<Object> getMessage() {
        return new ArrayList<>(message);
    }
}
