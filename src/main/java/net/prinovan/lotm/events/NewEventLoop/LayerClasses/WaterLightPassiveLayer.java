/*
 * Counts the "aqueousLightWaterPassive" persistent-data value down by one per tick while it is at
 * least 1. Once it is at 0, or the key is absent and reads as 0, the layer unregisters itself, but
 * only on ticks where tickCount is a multiple of 20, so removal can lag by up to 19 ticks. There
 * is no client-side check, so this runs on both sides.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class WaterLightPassiveLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        CompoundTag data = entity.getPersistentData();
        int val = data.getInt("aqueousLightWaterPassive");
        if (val >= 1) {
            data.putInt("aqueousLightWaterPassive", val - 1);
        }
        else if (entity.tickCount % 20 == 0){
            EventManager.removeFromRegularLoop(entity, EFunctions.WATERLIGHTPASSIVE.get());
        }
    }

    @Override
    public String getID() {
        return "WaterLightPassiveEventID";
    }
}
