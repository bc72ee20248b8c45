package net.prinovan.lotm.util.ClientData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/** Remaining seconds pushed by the server; shown for up to 60 ticks after the last update. */
public class ClientMercuryResurrectionData {
    private static int seconds;
    private static long receivedAt = Long.MIN_VALUE;

    public static void set(int remainingSeconds) {
        // Negative counts are stored as 0.
        seconds = Math.max(0, remainingSeconds);
        ClientLevel level = Minecraft.getInstance().level;
        // Long.MIN_VALUE marks "never received", so an update that arrives with no level is never
        // shown.
        receivedAt = level == null ? Long.MIN_VALUE : level.getGameTime();
    }

    /** Tracked against game time, so a pause does not expire it. */
    public static boolean isShown() {
        ClientLevel level = Minecraft.getInstance().level;
        // Shown from the tick of receipt through 60 ticks later; a receipt time ahead of the
        // current game time hides it.
        return level != null && receivedAt != Long.MIN_VALUE
                && level.getGameTime() - receivedAt <= 60 && level.getGameTime() >= receivedAt;
    }

    public static int getSeconds() {
        return seconds;
    }
}
