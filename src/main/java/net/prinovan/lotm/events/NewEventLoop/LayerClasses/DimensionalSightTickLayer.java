/*
 * Passes each tick's entity to the dimensional sight seal entity's static tick method, which does
 * all the work for this layer.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.entity.DimensionalSightSealEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class DimensionalSightTickLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        DimensionalSightSealEntity.dimensionalSightSealTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "DimensionalSightTickEventID";
    }
}
