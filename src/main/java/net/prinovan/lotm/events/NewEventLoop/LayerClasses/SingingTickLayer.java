/*
 * Pulls the living entity from each tick event and passes it to Singing.singingTick, holding no
 * state of its own, and getID returns the constant key "SingingEventID".
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.Singing;

public class SingingTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        Singing.singingTick(living);
    }

    @Override
    public String getID() {
        return "SingingEventID";
    }
}
