/*
 * Temporarily raises the chunk builder thread count of Sodium or Embeddium through reflection,
 * then restores the player's own value. lend saves the current setting and writes a higher one;
 * tick counts a failsafe down and calls restore when it runs out. ownSetting marks whether a loan
 * is in progress, and the reflective handles are looked up once and reused. Without either mod
 * every call does nothing.
 */
package net.prinovan.lotm.util.ClientData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.prinovan.lotm.LOTM;

public final class ClientChunkBuilderThreads {

    private static Object performance;
    private static Field threadsField;
    private static boolean looked;
    /**
     * Non-null only while a loan is active; it holds the value to write back.
     */
    private static Integer ownSetting;
    private static int failsafe;

    private ClientChunkBuilderThreads() {}

    public static void lend(int threads, int durationTicks) {
        // A later call can only lengthen the failsafe, even when a loan is already running and the
        // method returns early.
        failsafe = Math.max(failsafe, durationTicks);
        if (ownSetting != null) return;
        Integer current = read();
        if (current == null) return;
        // Example: allowed() gives 8 and threads is 2, so wanted is max(2, 7) = 7; a current
        // setting of 3 is saved and replaced with 7.
        int wanted = Math.max(threads, allowed() - 1);
        // A current value of 0 is left alone unless more than one thread is wanted.
        if (current < wanted && (current != 0 || wanted > 1)) {
            ownSetting = current;
            // If the write fails there is nothing to restore, so the saved value is dropped.
            if (!write(wanted)) ownSetting = null;
        }
    }

    private static int allowed() {
        try {
            Class<?> builder = Class.forName("me.jellysquid.mods.sodium.client.render.chunk.compile.executor.ChunkBuilder");
            return (int) builder.getMethod("getMaxThreadCount").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Falls back to the processor count when the chunk builder class or method cannot be
            // reached.
            return Runtime.getRuntime().availableProcessors();
        }
    }

    public static void restore() {
        failsafe = 0;
        if (ownSetting == null) return;
        int own = ownSetting;
        // Cleared before writing, so a failed write is not retried on later ticks.
        ownSetting = null;
        write(own);
    }

    public static void tick() {
        if (ownSetting == null) return;
        if (--failsafe <= 0) restore();
    }

    private static void look() {
        if (looked) return;
        // Set before the lookup, so a failed search is never repeated and read keeps returning
        // null.
        looked = true;
        for (String owner : new String[] {"me.jellysquid.mods.sodium.client.SodiumClientMod", "org.embeddedt.embeddium.client.EmbeddiumClientMod"}) {
            try {
                Method options = Class.forName(owner).getMethod("options");
                Object config = options.invoke(null);
                performance = config.getClass().getField("performance").get(config);
                threadsField = performance.getClass().getField("chunkBuilderThreads");
                // Stops at the first mod whose options resolve; the second name is only tried if
                // the first fails.
                return;
            } catch (ReflectiveOperationException | RuntimeException ignored) {}
        }
    }

    private static Integer read() {
        look();
        if (threadsField == null) return null;
        try {
            return (int) threadsField.getInt(performance);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static boolean write(int threads) {
        if (threadsField == null) return false;
        try {
            threadsField.setInt(performance, threads);
            Minecraft minecraft = Minecraft.getInstance();
            // Asks the level renderer to refresh, presumably so the new thread count is used; this
            // is skipped when no world renderer exists yet.
            if (minecraft.levelRenderer != null) minecraft.levelRenderer.allChanged();
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOTM.LOGGER.warn("Could not lend the darkness any chunk building threads", e);
            return false;
        }
    }
}
