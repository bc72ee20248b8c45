/*
 * Adapter for the tick loop that forwards the ticking entity to JusticeHalo.tickHalo. It holds no
 * state and never removes itself from the loop here.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.JusticeHalo;

public class JusticeHaloTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        JusticeHalo.tickHalo(event.getEntity());
    }

    @Override
    public String getID() {
        return "JusticeHaloTick";
    }
}
