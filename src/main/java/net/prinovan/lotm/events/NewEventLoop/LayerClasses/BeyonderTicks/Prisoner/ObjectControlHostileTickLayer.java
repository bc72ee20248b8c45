/*
 * Adapts ObjectControl.hostileTick to the IFunction interface: use passes every LivingTickEvent
 * through unchanged, and getID returns a constant identifier string for this function.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.ObjectControl;

public class ObjectControlHostileTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        ObjectControl.hostileTick(event);
    }

    @Override
    public String getID() {
        return "objectControlHostileEventId";
    }
}
