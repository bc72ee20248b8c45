/*
 * Hands each loop tick's entity to ProfaneVoice.tick, but only for server-side ticks.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneVoice;

// FUNCTION ID -> "ProfaneVoiceEventID"
public class ProfaneVoiceLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        // Client ticks are dropped here, so ProfaneVoice.tick is reached from this layer only with
        // a server-side entity.
        if (event.getEntity().level().isClientSide()) return;
        ProfaneVoice.tick(event.getEntity());
    }

    @Override
    public String getID() {
        return "ProfaneVoiceEventID";
    }
}
