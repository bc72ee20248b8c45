/*
 * Forwards each tick for the entity to AreaPurification.tickPurification, which does all the work.
 * This layer itself adds no side check or removal logic.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.AreaPurification;

public class AreaPurificationTickLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        AreaPurification.tickPurification(living);
    }

    @Override
    public String getID() {
        return "AreaPurificationTickID";
    }
}
