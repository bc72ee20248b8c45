/*
 * Hands each loop tick's entity to ProfaneTwists.betrayalTick, but only for server-side ticks.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneTwists;

// FUNCTION ID -> "ProfaneBetrayalEventID"
public class ProfaneBetrayalLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        // Client ticks are dropped here, so betrayalTick is reached from this layer only with a
        // server-side entity.
        if (event.getEntity().level().isClientSide()) return;
        ProfaneTwists.betrayalTick(event.getEntity());
    }
    @Override
    public String getID() {
        return "ProfaneBetrayalEventID";
    }
}
