/*
 * Forwards every loop tick to ExtremeColdness.extremeColdness, passing only the entity rather than
 * the event; getID supplies this layer's identifier string.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.ExtremeColdness;

public class ExtremeColdnessTickLayer implements IFunction {

    public void use (LivingTickEvent event) {
        ExtremeColdness.extremeColdness(event.getEntity());
    }

    @Override
    public String getID() {
        return "ExtremeColdnessTickEventID";
    }
}
