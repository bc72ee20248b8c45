/*
 * Adapter for the tick loop that passes the ticking entity to Hypnosis.hypnosisTick. It holds no
 * state and never removes itself here.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Hypnosis;

public class HypnosisTickLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        Hypnosis.hypnosisTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "HypnosisTickEventID";
    }
}
