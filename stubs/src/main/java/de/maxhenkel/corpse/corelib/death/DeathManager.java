// Stand-in for the Corpse mod's de.maxhenkel.corpse.corelib.death.DeathManager: the recorded deaths of each player (kept for the server's life).
package de.maxhenkel.corpse.corelib.death;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;

public class DeathManager {
    private static final Map<UUID, List<Death>> DEATHS = new LinkedHashMap<>();

    private DeathManager() {
    }

    public static synchronized void addDeath(ServerPlayer player, Death death) {
        DEATHS.computeIfAbsent(player.getUUID(), k -> new ArrayList<>()).add(death);
    }

    /** Removes every recorded death the filter accepts; returns how many were removed. */
    public static synchronized int removeDeaths(Predicate<Death> filter) {
        int removed = 0;
        for (List<Death> list : DEATHS.values()) {
            int before = list.size();
            list.removeIf(filter);
            removed += before - list.size();
        }
        return removed;
    }
}
