/*
 * Adapter for the tick loop that hands the ticking entity to Hypnosis.hypnosisBreakTick. It has no
 * state and does not unregister itself here.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Hypnosis;

public class HypnosisBreakWindowLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        Hypnosis.hypnosisBreakTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "HypnosisBreakWindowEventID";
    }
}
