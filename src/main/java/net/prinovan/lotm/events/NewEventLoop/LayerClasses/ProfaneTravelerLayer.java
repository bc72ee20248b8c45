/*
 * Hands each loop tick's entity to ProfaneTwists.travelerTick, but only for server-side ticks.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneTwists;

// FUNCTION ID -> "ProfaneTravelerEventID"
public class ProfaneTravelerLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        // Client ticks are dropped here, so travelerTick is reached from this layer only with a
        // server-side entity.
        if (event.getEntity().level().isClientSide()) return;
        ProfaneTwists.travelerTick(event.getEntity());
    }
    @Override
    public String getID() {
        return "ProfaneTravelerEventID";
    }
}
