/*
 * Keeps two independent UUID sets on the client, one for entities drawn black and one for mutated
 * entities; each set is toggled by its own setter and both are emptied by clearAll.
 */
package net.prinovan.lotm.util.ClientData;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class ClientBlackTextureData {
    /**
     * Plain HashSets with no synchronisation, so reads and writes are expected to happen on the
     * same client thread.
     */
    private static final Set<UUID> blackEntities = new HashSet<>();
    private static final Set<UUID> mutatedEntities = new HashSet<>();

    public static void setBlack(boolean value, UUID uuid) {
        if (value) {
            blackEntities.add(uuid);
        } else {
            blackEntities.remove(uuid);
        }
    }
    public static boolean getBlack(UUID uuid) {
        return blackEntities.contains(uuid);
    }

    public static void setMutation(boolean value, UUID uuid) {
        if (value) {
            mutatedEntities.add(uuid);
        } else {
            mutatedEntities.remove(uuid);
        }
    }
    public static boolean getMutation(UUID uuid) {
        return mutatedEntities.contains(uuid);
    }

    public static void clearAll() {
        blackEntities.clear();
        mutatedEntities.clear();
    }
}
