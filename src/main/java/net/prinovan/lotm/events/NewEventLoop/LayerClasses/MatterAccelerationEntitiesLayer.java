/*
 * Forwards each living tick event to the matter acceleration handler for entities, which does all
 * of the work.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.MatterAccelerationEntities;

public class MatterAccelerationEntitiesLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        MatterAccelerationEntities.matterAccelerationEntityTick(event);
    }

    @Override
    public String getID() {
        return "MatterAccelerationEntitiesEventID";
    }
}
