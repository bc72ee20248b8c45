/*
 * Adapts Poltergeist.restrictTick to the IFunction interface: use passes every LivingTickEvent
 * straight through, and getID returns a constant identifier string for this function.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Poltergeist;

public class PuppetRestrictTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        Poltergeist.restrictTick(event);
    }

    @Override
    public String getID() {
        return "puppetRestrictEventId";
    }
}
