/*
 * Adapts the wraith shriek tick to the IFunction layer interface, passing each living tick event
 * unchanged to WraithShriek.shriekTick under the ID wraithShriekEventId.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WraithShriek;

public class WraithShriekTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        WraithShriek.shriekTick(event);
    }

    @Override
    public String getID() {
        return "wraithShriekEventId";
    }
}
