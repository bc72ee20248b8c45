package net.prinovan.lotm.util.ClientData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Pushed entity sets: {@link #FORM} holds active form bodies, {@link #TRAPPED} holds trapped
 * entities. Both are cleared when the client level changes.
 */
public class ClientMercuryFormData {
    public static final int FORM = 0;
    public static final int TRAPPED = 1;

    /** entity id -> game time of the last update that marked it present. */
    private static final Map<Integer, Long> FORMS = new HashMap<>();
    private static final Map<Integer, Long> TRAPS = new HashMap<>();
    private static Object level;

    /**
     * Any value other than TRAPPED selects the form map. Marking present with no client level
     * removes the entry instead, since there is no game time to stamp it with.
     */
    public static void set(int entityId, int which, boolean present) {
        Map<Integer, Long> map = mapFor(which);
        ClientLevel clientLevel = Minecraft.getInstance().level;
        if (present && clientLevel != null) {
            map.put(entityId, clientLevel.getGameTime());
        } else {
            map.remove(entityId);
        }
    }

    /** Form bodies updated within the last 25 ticks. */
    public static Map<Integer, Long> active() {
        return fresh(FORMS);
    }

    /** Trapped entities updated within the last 25 ticks. */
    public static Map<Integer, Long> trapped() {
        return fresh(TRAPS);
    }

    public static boolean isTrapped(int entityId) {
        return fresh(TRAPS).containsKey(entityId);
    }

    private static Map<Integer, Long> mapFor(int which) {
        // Called first so a level change empties both maps before the caller writes into one of
        // them.
        checkLevel();
        return which == TRAPPED ? TRAPS : FORMS;
    }

    private static Map<Integer, Long> fresh(Map<Integer, Long> map) {
        ClientLevel clientLevel = checkLevel();
        // With no level the map is returned unpruned; checkLevel has already cleared it on the
        // switch to null.
        if (clientLevel == null) return map;
        long now = clientLevel.getGameTime();
        // Prune entries not refreshed for more than 25 ticks, or stamped in the future.
        map.values().removeIf(seen -> now - seen > 25 || now < seen);
        return map;
    }

    private static ClientLevel checkLevel() {
        ClientLevel clientLevel = Minecraft.getInstance().level;
        // Compared by identity, so any new ClientLevel instance, including a reload of the same
        // world, wipes both sets.
        if (clientLevel != level) {
            FORMS.clear();
            TRAPS.clear();
            level = clientLevel;
        }
        return clientLevel;
    }
}
