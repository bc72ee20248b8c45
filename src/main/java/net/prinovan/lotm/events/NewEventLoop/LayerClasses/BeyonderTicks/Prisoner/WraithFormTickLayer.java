/*
 * Adapts the wraith form tick to the IFunction layer interface, passing each living tick event
 * unchanged to WraithTransformation.wraithFormTick under the ID wraithFormEventId.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WraithTransformation;

public class WraithFormTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        WraithTransformation.wraithFormTick(event);
    }

    @Override
    public String getID() {
        return "wraithFormEventId";
    }
}
