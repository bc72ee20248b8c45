package net.prinovan.lotm.proximitychat;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;

/**
 * Proximity chat: a line is heard only by the players near the speaker.
 */
public final class ChatManager {

    /** How far a spoken line carries, in blocks. */
    public static final double HEARING_RANGE = 64.0;

    private ChatManager() {
    }

    /**
     * Sends "&lt;name&gt; message" in the given 0xRRGGBB colour to every player in the speaker's
     * level within {@link #HEARING_RANGE} blocks, the speaker included.
     */
    public static void sendProximityMessage(ServerPlayer speaker, String message, int color) {
        MutableComponent line = Component.literal("<" + speaker.getName().getString() + "> " + message)
                .withStyle(style -> style.withColor(TextColor.fromRgb(color)));
        // Squared distances avoid a square root: 64 blocks compares against 4096.
        double rangeSqr = HEARING_RANGE * HEARING_RANGE;
        // Only players in the speaker's level; another dimension never hears, whatever its
        // coordinates.
        for (ServerPlayer listener : speaker.serverLevel().players()) {
            if (listener.distanceToSqr(speaker) <= rangeSqr) {
                // The speaker is at distance 0, so it always gets its own line.
                listener.sendSystemMessage(line);
            }
        }
    }
}
