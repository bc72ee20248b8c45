package net.prinovan.lotm.integration.corpse;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.prinovan.lotm.LOTM;

/**
 * Soft integration with the Corpse mod.
 *
 * <p>{@link CorpseHooks} references Corpse classes and is only called once {@link #isLoaded()} has
 * found the mod present. Should the call fail, the integration disables itself for the session
 * instead of crashing.
 */
public final class CorpseIntegration {

    public static final String CORPSE_MOD_ID = "corpse";

    /**
     * Null means not checked yet; a failed hook call sets it to false, which stays until the
     * session ends.
     */
    private static Boolean available;

    private CorpseIntegration() {
    }

    /**
     * Whether the Corpse mod is present. Cached after the first check.
     */
    public static boolean isLoaded() {
        if (available == null) {
            available = ModList.get().isLoaded(CORPSE_MOD_ID);
        }
        return available;
    }

    /**
     * Places a player's corpse. Returns {@code true} if the player's loadout now exists in the
     * world — {@code false} means the caller must drop {@code extraItems} itself.
     */
    public static boolean placeCorpse(ServerPlayer player, List<ItemStack> extraItems) {
        if (!isLoaded()) {
            return false;
        }
        // Throwable rather than Exception so that linkage errors from a mismatched Corpse build
        // are also caught.
        try {
            return CorpseHooks.placeCorpse(player, extraItems);
        } catch (Throwable throwable) {
            // Turns the integration off, so later calls return false at once and the caller drops
            // the items.
            available = false;
            LOTM.LOGGER.error("Corpse integration failed and has been disabled for this session; "
                    + "false deaths will drop items on the ground instead", throwable);
            return false;
        }
    }
}
