/*
 * Counts down a regression protection timer kept in persistent data by one each server tick, and
 * unregisters itself once the timer reaches 0. putRegressionTimer starts the countdown by writing
 * the timer and adding this layer to the loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class SequenceRegressionProtectionLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        if (!livingEntity.level().isClientSide()) {
            CompoundTag tag = livingEntity.getPersistentData();
            int timer = tag.getInt("sequenceRegressionProtectionTimer");
            // With a stored 6000, the layer runs 6000 decrementing ticks and removes itself on the
            // next one.
            if (timer >= 1) {
                tag.putInt("sequenceRegressionProtectionTimer", timer-1);
            } else {
                EventManager.removeFromRegularLoop(livingEntity, EFunctions.SEQUENCE_REGRESSION_PROTECTION.get());
            }
        }
    }

    /**
     * Converts minutes to ticks at 1200 per minute, so 5 minutes stores 6000. A new call
     * overwrites any running timer rather than adding to it.
     */
    public static void putRegressionTimer(LivingEntity living, int amountInMinutes) {
        if (!living.level().isClientSide()) {
            CompoundTag tag = living.getPersistentData();
            tag.putInt("sequenceRegressionProtectionTimer", amountInMinutes * 1200);
            EventManager.addToRegularLoop(living, EFunctions.SEQUENCE_REGRESSION_PROTECTION.get());
        }
    }

    @Override
    public String getID() {
        return "SequenceRegressionProtectionEventID";
    }
}
