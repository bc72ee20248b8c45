/*
 * Hands each loop tick's entity to SacrificeBarrierEntity.sealedTick, so the sealed-state logic
 * lives there; this layer adds no checks or self-removal.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.entity.SacrificeBarrierEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

// FUNCTION ID -> "SacrificeSealedEventID"
public class SacrificeSealedLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        SacrificeBarrierEntity.sealedTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "SacrificeSealedEventID";
    }
}
