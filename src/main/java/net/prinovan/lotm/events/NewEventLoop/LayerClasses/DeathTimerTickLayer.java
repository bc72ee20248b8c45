/*
 * Counts down lotmDeathTimer by one per tick, only on the server, and kills the entity when the
 * timer reaches zero. An entity affected by Pallor is spared at zero, but it stays in the loop and
 * is checked again each tick.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.BeyonderUtil;

public class DeathTimerTickLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        LivingEntity living = event.getEntity();
        if (!living.level().isClientSide()) {
            CompoundTag persistentData = living.getPersistentData();
            int deathTimer = persistentData.getInt("lotmDeathTimer");
            // A timer of 2 reaches 0 after two ticks, and the kill happens on the third; a missing
            // key reads as 0, so the kill comes on the first tick.
            if (deathTimer >= 1) {
                persistentData.putInt("lotmDeathTimer", deathTimer - 1);
            } else {
               if (!BeyonderUtil.isAffectedByPallor(living)) {
                   living.kill();
                   // Health is set to zero after kill() as well.
                   living.setHealth(0.0f);
                   // Removal sits inside the Pallor check, so a spared entity keeps this layer
                   // until Pallor no longer applies.
                   EventManager.removeFromRegularLoop(living, EFunctions.DEATH_TIMER_TICK.get());
               }
            }
        }
    }

    @Override
    public String getID() {
        return "DeathTimerTickEventID";
    }
}
