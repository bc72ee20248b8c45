package net.prinovan.lotm.util.ClientData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

/**
 * Open Profane Eye count per player. Entries not refreshed within {@link #STALE_AFTER} ticks
 * are dropped, so an entry whose clearing update never arrives does not stay stuck.
 */
public class ClientProfaneEyeData {
    private static final long STALE_AFTER = 30L;
    private static final Map<UUID, int[]> EYES = new ConcurrentHashMap<>();

    public static void set(UUID holder, int count) {
        if (count <= 0) EYES.remove(holder);
        else EYES.put(holder, new int[] {count, (int) (gameTime() & 0x7fffffff)});
    }

    public static int getEyes(UUID holder) {
        int[] entry = EYES.get(holder);
        if (entry == null) return 0;
        // Staleness is checked lazily on read; entries older than 30 ticks are removed here rather
        // than by a tick.
        if (((int) (gameTime() & 0x7fffffff)) - entry[1] > STALE_AFTER) {
            EYES.remove(holder);
            return 0;
        }
        return entry[0];
    }

    public static void clearAll() {
        EYES.clear();
    }

    private static long gameTime() {
        Minecraft minecraft = Minecraft.getInstance();
        // With no level the time reads as 0, so stamps taken then compare against later real times
        // as very old.
        return minecraft.level == null ? 0L : minecraft.level.getGameTime();
    }
}
