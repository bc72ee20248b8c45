/*
 * Hands each living-entity tick it receives straight to the decay-control aura routine and reports
 * its own ID string to the event loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.DecayControl;

/**
 * Thin adapter over {@link DecayControl#auraOfDecayTick(LivingTickEvent)}.
 */
public class ZombieAuraOfDecayTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        DecayControl.auraOfDecayTick(event);
    }

    @Override
    public String getID() {
        return "zombieAuraOfDecayEventId";
    }
}
