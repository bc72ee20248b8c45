/*
 * Counts down two persistent-data timers each tick, "InBardSinging" and "bardSingingImmunity", and
 * unregisters from the regular loop once the singing timer is no longer positive.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class BlessingTickLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        CompoundTag tag = living.getPersistentData();
        final int timer = tag.getInt("InBardSinging");
        // A missing or zero singing timer causes removal on the same tick. The immunity timer
        // still drops on that tick but gets no further countdown from this layer.
        if (timer >= 1) {
            tag.putInt("InBardSinging", timer - 1);
        } else {
            EventManager.removeFromRegularLoop(living, EFunctions.BLESSING.get());
        }
        final int immunityTimer = tag.getInt("bardSingingImmunity");
        if (immunityTimer >= 1) {
            tag.putInt("bardSingingImmunity", immunityTimer - 1);
        }
    }

    @Override
    public String getID() {
        return "BlessingTickEventID";
    }
}
