/*
 * Hands each entity the event loop ticks to NotaryContractEvents.tick, with no side check, no
 * filtering and no self-removal in this layer.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.Contract.NotaryContractEvents;

// FUNCTION ID -> "NotaryContractEventID"
public class NotaryContractTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        NotaryContractEvents.tick(event.getEntity());
    }

    @Override
    public String getID() {
        return "NotaryContractEventID";
    }
}
