/*
 * Adapter for the living-tick loop that passes the ticking entity to
 * NotaryContractEvents.contractBreakFireTick each tick; getID returns a constant identifier string
 * for this layer.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.Contract.NotaryContractEvents;

public class NotaryContractBreakFireTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        NotaryContractEvents.contractBreakFireTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "NotaryContractBreakFireEventID";
    }
}
