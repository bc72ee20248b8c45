/*
 * Adapts the wraith invisibility tick to the IFunction layer interface, passing each living tick
 * event unchanged to WraithInvisibility.wraithInvisibilityTick under ID wraithInvisibilityEventId.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WraithInvisibility;

public class WraithInvisibilityTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        WraithInvisibility.wraithInvisibilityTick(event);
    }

    @Override
    public String getID() {
        return "wraithInvisibilityEventId";
    }
}
