/*
 * Adapter for the living-tick loop that passes the ticking entity to
 * NotaryContractEvents.contractSunRayTick each tick; getID returns a constant identifier string
 * for the layer.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.Contract.NotaryContractEvents;

public class NotaryContractSunRayTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        NotaryContractEvents.contractSunRayTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "NotaryContractSunRayEventID";
    }
}
