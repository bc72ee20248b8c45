/*
 * Adapts Objectification.objectificationTick to the IFunction interface: use forwards each
 * LivingTickEvent unchanged, and getID returns a fixed identifier string,
 * puppetObjectificationEventId, for this function.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Objectification;

public class ObjectificationTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        Objectification.objectificationTick(event);
    }

    @Override
    public String getID() {
        return "puppetObjectificationEventId";
    }
}
