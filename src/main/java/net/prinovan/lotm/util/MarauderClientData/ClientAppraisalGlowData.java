/*
 * Client-side record of chest positions and player entity ids to highlight, replaced as a whole by
 * update. Both getters report nothing after clear, or once 15 seconds pass without an update, so
 * the highlights fade unless they are refreshed.
 */
package net.prinovan.lotm.util.MarauderClientData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;

public class ClientAppraisalGlowData {

    private static final List<BlockPos> chestPositions = new ArrayList<>();
    private static final Set<Integer> playerIds = new HashSet<>();
    private static long lastUpdateTime = 0;
    private static final long TIMEOUT_MS = 15_000;

    public static void update(List<BlockPos> chests, List<Integer> players) {
        chestPositions.clear();
        chestPositions.addAll(chests);

        playerIds.clear();
        playerIds.addAll(players);

        lastUpdateTime = System.currentTimeMillis();
    }

    public static void clear() {
        chestPositions.clear();
        playerIds.clear();
        lastUpdateTime = 0;
    }

    /**
     * Zero marks the cleared state. Otherwise the data stays active for up to 15,000 ms, so an
     * update at t=1000 stays active through t=16000.
     */
    private static boolean isActive() {
        return lastUpdateTime != 0 &&
                System.currentTimeMillis() - lastUpdateTime <= TIMEOUT_MS;
    }

    public static List<BlockPos> getChestPositions() {
        // While active this returns the live internal list, not a copy.
        return isActive() ? chestPositions : List.of();
    }

    public static boolean shouldGlow(int entityId) {
        return isActive() && playerIds.contains(entityId);
    }
}
