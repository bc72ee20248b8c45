/*
 * Applies holy burn damage over time on the server only. The state lives in persistent data as a
 * remaining tick count, per-hit damage and an optional owner UUID. Each tick decrements the timer
 * and deals the stored damage whenever the new value is a multiple of 20. A timer at or below zero
 * on entry clears all three keys and removes the layer from the regular loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.BeyonderUtil;

public class HolyBurnTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) {
            return;
        }
        CompoundTag data = living.getPersistentData();
        int timer = data.getInt("holyBurnTimer");

        if (timer <= 0) {
            data.remove("holyBurnTimer");
            data.remove("holyBurnDamage");
            data.remove("holyBurnOwner");
            EventManager.removeFromRegularLoop(living, EFunctions.HOLY_BURN.get());
            return;
        }

        timer--;
        data.putInt("holyBurnTimer", timer);

        // Example: a timer of 41 hits when it reaches 40, 20 and 0, and the call after reaching 0
        // takes the cleanup path.
        if (timer % 20 == 0) {
            Entity owner = null;
            // The owner stays null if no UUID is stored or the server cannot find that entity, and
            // the damage is then applied with a null owner.
            if (data.hasUUID("holyBurnOwner") && living.level() instanceof ServerLevel serverLevel) {
                owner = serverLevel.getEntity(data.getUUID("holyBurnOwner"));
            }
            if (owner instanceof LivingEntity ownerLiving && BeyonderUtil.areAllies(ownerLiving, living)) {
                // An allied owner cancels the burn: zeroing the timer sends the next tick into
                // cleanup without dealing damage.
                data.putInt("holyBurnTimer", 0);
                return;
            }
            living.hurt(BeyonderUtil.holyFireSource(owner, living), data.getFloat("holyBurnDamage"));
        }
    }

    @Override
    public String getID() {
        return "HolyBurnTick";
    }
}
