/*
 * Adapts SpiritInfluence.exposedTick to the IFunction interface: use forwards each LivingTickEvent
 * unchanged, and getID returns a constant identifier string for this function.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.SpiritInfluence;

public class SpiritInfluenceExposedTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        SpiritInfluence.exposedTick(event);
    }

    @Override
    public String getID() {
        return "spiritInfluenceExposedEventId";
    }
}
