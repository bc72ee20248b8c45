package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.DeathAuthorityAllDying;

/**
 * Hands each tick of an All Dying caster to the ability, which leaves the loop once it is switched
 * off.
 */
public class AllDyingLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        // The layer neither checks the side nor leaves the loop. The ability method gets the full
        // event.
        DeathAuthorityAllDying.allDyingTick(event);
    }

    @Override
    public String getID() {
        return "AllDyingEventID";
    }
}
