/*
 * Passes each living tick event to the Death Seal handler, which does the work for entities under
 * the seal.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.DeathSeal;

public class DeathSealAffectedLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        DeathSeal.deathSealTick(event);
    }

    @Override
    public String getID() {
        return "DeathSealAffectedEventID";
    }
}
