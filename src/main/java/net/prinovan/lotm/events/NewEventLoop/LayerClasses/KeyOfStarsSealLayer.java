/*
 * Counts down the "insideKeyOfStarsProtectiveSeal" value by one each tick. Once the value reads
 * zero, the layer removes itself from the regular loop. For example, a value of 40 lasts 40 ticks
 * and the layer is removed on the 41st.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class KeyOfStarsSealLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        // A missing key reads as 0, so an entity without the seal is taken off the loop
        // immediately.
        if (livingEntity.getPersistentData().getInt("insideKeyOfStarsProtectiveSeal") == 0) {
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.KEY_OF_STARS_SEAL.get());
            return;
        }
        livingEntity.getPersistentData().putInt("insideKeyOfStarsProtectiveSeal", livingEntity.getPersistentData().getInt("insideKeyOfStarsProtectiveSeal") - 1);
    }

    @Override
    public String getID() {
        return "KeyOfStarsSealEventID";
    }
}
