package net.prinovan.lotm.util;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncAngelWingsS2C;

/**
 * Server-side state and the per-pathway color table for the angel wings. State
 * stores under the {@value #TAG} persistent-data flag and is broadcast to every
 * player on change via {@link SyncAngelWingsS2C}. Eligibility: beyonders at
 * sequence 0-2.
 */
public final class AngelWingsUtil {
    /**
     * Saved entities keep their flag under this exact string, so renaming it makes existing saved
     * flags unreadable.
     */
    public static final String TAG = "angelWingsActive";

    private static final int DEFAULT_COLOR = 0xFFFFFFFF;

    private AngelWingsUtil() {}

    public static boolean isActive(LivingEntity entity) {
        // An absent key reads as false, so entities that never toggled wings count as inactive.
        return entity.getPersistentData().getBoolean(TAG);
    }

    /** Requirement gate for wings flight: beyonder at sequence 0-2. */
    public static boolean meetsRequirements(LivingEntity entity) {
        if (!BeyonderUtil.isBeyonder(entity)) return false;
        int sequence = BeyonderUtil.getSequence(entity);
        // Both ends are inclusive: sequences 0, 1 and 2 pass, negatives and 3+ fail.
        return sequence >= 0 && sequence <= 2;
    }

    /**
     * Persists the state, adds/removes the ANGEL_WINGS_FLIGHT function on the
     * player's regular event loop, and broadcasts the change.
     */
    public static void setActive(ServerPlayer player, boolean active) {
        // Written before the loop change and broadcast, so a later sendTo reads the new state.
        player.getPersistentData().putBoolean(TAG, active);
        if (active) {
            EventManager.addToRegularLoop(player, EFunctions.ANGEL_WINGS_FLIGHT.get());
        } else {
            EventManager.removeFromRegularLoop(player, EFunctions.ANGEL_WINGS_FLIGHT.get());
        }
        // Broadcasts on every call, even when the value did not change.
        broadcast(player, active);
    }

    /** Sends one player's flag + color to all clients. */
    public static void broadcast(ServerPlayer player, boolean active) {
        // The color is computed at send time from the current pathway, so a pathway change shows
        // on the next sync.
        LOTMNetworkHandler.sendToAllPlayers(
                new SyncAngelWingsS2C(player.getUUID(), active, wingColor(BeyonderUtil.getPathway(player))));
    }

    /** Sends one player's current flag/color to one client. */
    public static void sendTo(ServerPlayer target, ServerPlayer recipient) {
        LOTMNetworkHandler.sendToPlayer(
                new SyncAngelWingsS2C(target.getUUID(), isActive(target), wingColor(BeyonderUtil.getPathway(target))),
                recipient);
    }

    /**
     * Per-pathway wing color (ARGB), keyed by pathway registry path. Unknown
     * pathways fall back to their formatting color, then white.
     */
    public static int wingColor(BeyonderClass pathway) {
        // A player with no pathway gets opaque white.
        if (pathway == null) {
            return DEFAULT_COLOR;
        }
        ResourceLocation key = BeyonderClassInit.getRegistry().getKey(pathway);
        String id = key == null ? "" : key.getPath();
        // Only the registry path is compared, not the namespace. A pathway that is unregistered or
        // not listed goes to the default branch.
        return switch (id) {
            case "seer"               -> 0xFFB01E5B;
            case "spectator"          -> 0xFF38C6E8;
            case "warrior"            -> 0xFFFF7A00;
            case "apprentice"         -> 0xFF3B6BFF;
            case "marauder"           -> 0xFF7A3CC0;
            case "secrets_supplicant" -> 0xFFC4162E;
            case "apothecary"         -> 0xFF2E9B7A;
            case "lawyer"             -> 0xFF1E3A8A;
            case "bard"               -> 0xFFF2C200;
            case "reader"             -> 0xFFEDEDED;
            case "sleepless"          -> 0xFF4A3C8C;
            case "hunter"             -> 0xFFB22222;
            case "assassin"           -> 0xFFE23C6E;
            case "planter"            -> 0xFF7AB02E;
            case "savant"             -> 0xFFC9872E;
            case "arbiter"            -> 0xFFFFC125;
            case "mystery_pryer"      -> 0xFF9B30FF;
            case "criminal"           -> 0xFF2F7A6B;
            case "monster"            -> 0xFF9A9A9A;
            case "prisoner"           -> 0xFF5A6B8C;
            case "corpse_collector"   -> 0xFF2EA043;
            case "sailor"             -> 0xFF1E6FB0;
            default -> {
                // Either the formatting or its color may be null; both cases fall back to the
                // default color.
                Integer rgb = pathway.getColorFormatting() == null ? null : pathway.getColorFormatting().getColor();
                // The formatting color is 24-bit RGB, so the alpha byte is forced opaque: 0x55FF55
                // becomes 0xFF55FF55.
                yield rgb == null ? DEFAULT_COLOR : 0xFF000000 | rgb;
            }
        };
    }
}
