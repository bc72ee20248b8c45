/*
 * Counts down "corpseCathedralDespawnConfirmation" in the entity's persistent data by one each
 * tick. Once it is below 1, including when the key is missing and reads as 0, the layer removes
 * itself from the regular loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class EnvisionKingdomConfirmationLayer implements IFunction {
    public void use(LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        CompoundTag tag = livingEntity.getPersistentData();
        if (tag.getInt("corpseCathedralDespawnConfirmation") >= 1) {
            tag.putInt("corpseCathedralDespawnConfirmation", tag.getInt("corpseCathedralDespawnConfirmation") - 1);
        } else {
            // Removal comes on the tick after the value reaches 0, so a starting value of 3 keeps
            // the layer running for 4 ticks.
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.ENVISION_KINGDOM_CONFIRMATION.get());
        }
    }

    @Override
    public String getID() {
        return "EnvisionKingdomConfirmationEventID";
    }
}
