/*
 * Records which entities have an attachment, keyed by UUID, in a concurrent set; unlike its
 * neighbours it has no clearAll, so entries stay until they are set to false.
 */
package net.prinovan.lotm.util.ClientData;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ClientDepravedShadowData {

    private static final Set<UUID> RIDDEN = ConcurrentHashMap.newKeySet();

    public static void set(UUID uuid, boolean attached) {
        if (attached) {
            RIDDEN.add(uuid);
        } else {
            RIDDEN.remove(uuid);
        }
    }

    public static boolean isAttached(UUID uuid) {
        return RIDDEN.contains(uuid);
    }
}
