/*
 * Adapts ObjectControl.holdTick to the IFunction interface: use hands each LivingTickEvent
 * straight to it, and getID returns a fixed identifier string for this function.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.ObjectControl;

public class ObjectControlHoldTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        ObjectControl.holdTick(event);
    }

    @Override
    public String getID() {
        return "objectControlHoldEventId";
    }
}
