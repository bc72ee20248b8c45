/*
 * Passes each living tick event to the destructive water drops handler; note that the event
 * manager ID it reports differs in wording from the class name.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.DestructiveWaterDrops;

public class DestructiveWaterDropLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        DestructiveWaterDrops.destructiveWaterDropTick(event);
    }

    @Override
    public String getID() {
        return "DestructiveRainDropsEventID";
    }
}
