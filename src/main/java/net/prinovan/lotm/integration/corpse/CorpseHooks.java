package net.prinovan.lotm.integration.corpse;

import de.maxhenkel.corpse.Main;
import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.corelib.death.DeathManager;
import de.maxhenkel.corpse.entities.CorpseEntity;
import de.maxhenkel.corpse.events.DeathEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * References Corpse classes directly; only called once the caller has checked that Corpse is
 * installed.
 */
final class CorpseHooks {

    private CorpseHooks() {
    }

    /**
     * Always returns true once it gets this far; a failure inside the Corpse calls throws instead,
     * and the caller turns that into false.
     */
    static boolean placeCorpse(ServerPlayer player, List<ItemStack> extraItems) {
        ServerLevel level = player.serverLevel();
        Death death = Death.fromPlayer(player);

        // Wrap the extra items in ItemEntities that are never spawned, so Corpse stores them
        // with the rest of the death.
        if (extraItems != null && !extraItems.isEmpty()) {
            List<ItemEntity> carriers = new ArrayList<>(extraItems.size());
            for (ItemStack item : extraItems) {
                if (item != null && !item.isEmpty()) {
                    // Each stack is copied, so the caller's list stays untouched while the carrier
                    // holds its own stack.
                    carriers.add(new ItemEntity(level, player.getX(), player.getY(), player.getZ(), item.copy()));
                }
            }
            if (!carriers.isEmpty()) {
                death.processDrops(carriers);
            }
        }

        // With a max death age of 0 the death is not recorded in the death history, but the corpse
        // entity is still spawned below.
        if (Main.SERVER_CONFIG.maxDeathAge.get() != 0) {
            DeathManager.addDeath(player, death);
        }
        level.addFreshEntity(CorpseEntity.createFromDeath(player, death));
        // Runs after the new corpse is spawned, so the pruning of old deaths also sees the one
        // just added.
        DeathEvents.deleteOldDeaths(level);
        return true;
    }
}
