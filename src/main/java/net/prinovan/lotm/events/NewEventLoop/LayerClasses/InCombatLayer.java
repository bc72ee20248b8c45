/*
 * Counts down the persistent "LOTMinCombat" ticks by one per tick while the value is at least 1.
 * On the first tick it reads zero or below, which includes an absent key because getInt returns 0
 * then, the layer leaves the regular loop. If the combat timer display is enabled and the entity
 * is a server player, it also sends that player a SyncInCombatS2C carrying 0.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncInCombatS2C;
import net.prinovan.lotm.util.BeyonderUtil;

public class InCombatLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        CompoundTag data = living.getPersistentData();
        int inCombat = data.getInt("LOTMinCombat");
        if (inCombat >= 1) {
            data.putInt("LOTMinCombat", inCombat - 1);
        } else {
            EventManager.removeFromRegularLoop(living, EFunctions.IN_COMBAT_TICK.get());
            if (BeyonderUtil.shouldShowCombatTimer() && living instanceof ServerPlayer serverPlayer) {
                LOTMNetworkHandler.sendToPlayer(
                        new SyncInCombatS2C(0),
                        serverPlayer);
            }
        }
    }

    @Override
    public String getID() {
        return "InCombatEventID";
    }
}
