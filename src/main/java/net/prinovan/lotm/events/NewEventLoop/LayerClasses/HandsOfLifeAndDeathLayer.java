/*
 * Forwards each tick event to HandsOfLifeAndDeath.handsOfLifeAndDeathTick; this layer stores
 * nothing itself and never removes itself from the loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.HandsOfLifeAndDeath;

public class HandsOfLifeAndDeathLayer implements IFunction {

    public void use(LivingTickEvent event) {
        HandsOfLifeAndDeath.handsOfLifeAndDeathTick(event);
    }

    @Override
    public String getID() {
        return "HandsOfLifeAndDeathEventID";
    }
}
