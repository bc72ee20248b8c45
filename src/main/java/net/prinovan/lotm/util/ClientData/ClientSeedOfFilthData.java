package net.prinovan.lotm.util.ClientData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

/**
 * The Seed of Filth stage of each player on the client. Entries not refreshed within
 * {@link #STALE_AFTER} ticks are dropped - the {@link ClientProfaneEyeData} pattern.
 */
public class ClientSeedOfFilthData {
    private static final long STALE_AFTER = 60L;
    private static final Map<UUID, int[]> SEEDS = new ConcurrentHashMap<>();

    public static void set(UUID player, int stage) {
        if (stage <= 0) SEEDS.remove(player);
        else SEEDS.put(player, new int[] {stage, (int) (gameTime() & 0x7fffffff)});
    }

    public static int getStage(UUID player) {
        int[] entry = SEEDS.get(player);
        if (entry == null) return 0;
        // Dropped on read once more than 60 ticks pass without a refresh.
        if (((int) (gameTime() & 0x7fffffff)) - entry[1] > STALE_AFTER) {
            SEEDS.remove(player);
            return 0;
        }
        return entry[0];
    }

    public static void clearAll() {
        SEEDS.clear();
    }

    private static long gameTime() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.level == null ? 0L : minecraft.level.getGameTime();
    }
}
