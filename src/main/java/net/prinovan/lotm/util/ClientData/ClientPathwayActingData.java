/*
 * Holds the latest synced acting snapshot for each sequence number; set replaces the whole map and
 * get looks one up.
 */
package net.prinovan.lotm.util.ClientData;

import java.util.Collections;
import java.util.Map;

import net.prinovan.lotm.capabilities.acting_data.SequenceActingSnapshot;

public class ClientPathwayActingData {
    private static Map<Integer, SequenceActingSnapshot> snapshots = Collections.emptyMap();

    /**
     * A null sync becomes an empty map so get never fails, and the given map is stored as is, not
     * copied.
     */
    public static void set(Map<Integer, SequenceActingSnapshot> syncedSnapshots) {
        snapshots = syncedSnapshots == null ? Collections.emptyMap() : syncedSnapshots;
    }

    /**
     * Null when that sequence has no snapshot.
     */
    public static SequenceActingSnapshot get(int sequence) {
        return snapshots.get(sequence);
    }
}
