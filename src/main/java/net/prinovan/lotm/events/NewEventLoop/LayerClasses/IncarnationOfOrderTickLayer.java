/*
 * Maintains the Incarnation of Order ability on the server while "incarnationOfOrderActive" is
 * set. If the flag is false or the entity can no longer use the ability, it clears the flag, drops
 * the entity's UUID from IncarnationOfOrder.BELIEVER_CACHE and leaves the regular loop. While
 * active, it calls IncarnationOfOrder.rescanBelievers.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.IncarnationOfOrder;
import net.prinovan.lotm.util.BeyonderUtil;

public class IncarnationOfOrderTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity player = event.getEntity();
        if (player.level().isClientSide()) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        if (!data.getBoolean("incarnationOfOrderActive")) {
            data.putBoolean("incarnationOfOrderActive", false);
            IncarnationOfOrder.BELIEVER_CACHE.remove(player.getUUID());
            EventManager.removeFromRegularLoop(player, EFunctions.INCARNATION_OF_ORDER.get());
            return;
        }
        if (!BeyonderUtil.canUseAbility(player, ItemInit.INCARNATION_OF_ORDER.get())) {
            data.putBoolean("incarnationOfOrderActive", false);
            IncarnationOfOrder.BELIEVER_CACHE.remove(player.getUUID());
            EventManager.removeFromRegularLoop(player, EFunctions.INCARNATION_OF_ORDER.get());
            return;
        }
        // The rescan needs both conditions on the same tick, so it happens only on a 60-tick
        // boundary when the entity is in combat at that moment.
        if (player.tickCount % 60 == 0 && BeyonderUtil.inCombat(player)) {
            IncarnationOfOrder.rescanBelievers(player);
        }
    }

    @Override
    public String getID() {
        return "IncarnationOfOrderTick";
    }
}
