/*
 * Passes each living tick event straight to the Sunshine daytime handler; this layer does no side
 * check and no self-removal.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.Sunshine;

public class DaytimeTickLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        Sunshine.daytimeTick(event);
    }

    @Override
    public String getID() {
        return "DaytimeTickID";
    }
}
