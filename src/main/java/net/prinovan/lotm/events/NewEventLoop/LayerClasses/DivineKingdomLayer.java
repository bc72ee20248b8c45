/*
 * Passes each tick's entity to the divine kingdom domain tick, which does all the domain work;
 * this layer only adds an ID for the event manager.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.DivineKingdomLandOfTheForgotten;

public class DivineKingdomLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        DivineKingdomLandOfTheForgotten.tickDomain(event.getEntity());
    }

    @Override
    public String getID() {
        return "DivineKingdomEventID";
    }
}
