/*
 * Passes each living tick event to the Disguise handler; this layer adds no side check or removal.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.Disguise;

public class DisguiseTickLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        Disguise.disguiseTick(event);
    }

    @Override
    public String getID() {
        return "DisguiseTickEventID";
    }
}
