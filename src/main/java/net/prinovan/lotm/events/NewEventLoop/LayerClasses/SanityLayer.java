/*
 * Delegates all work to SanityUtil, ActingUtils and PassiveInventoryUtil, calling them in that
 * order on each server tick. The layer itself keeps no state.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.capabilities.passive_inventory.PassiveInventoryUtil;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

/**
 * Server-side layer that drives sanity every tick, and for players only passive acting progress and
 * the passive inventory.
 */
public class SanityLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        // Client copies of the entity are skipped before any delegate runs.
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        SanityUtil.sanityTick(event);
        if (event.getEntity() instanceof Player player) {
            ActingUtils.tickPassiveActing(player);
            // The ServerPlayer check is separate from the Player check, so a player object that is
            // not a ServerPlayer still gets acting progress but no passive inventory tick.
            if (player instanceof ServerPlayer serverPlayer) PassiveInventoryUtil.tickPassives(serverPlayer);
        }
    }

    @Override
    public String getID() {
        return "SanityEventID";
    }
}
