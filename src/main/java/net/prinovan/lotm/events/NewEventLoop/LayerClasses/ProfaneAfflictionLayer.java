/*
 * Forwards each loop tick's entity to ProfaneTwists.afflictionTick. Unlike the betrayal and
 * traveler layers, it makes no client-side check, so both sides reach that method.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneTwists;

// FUNCTION ID -> "ProfaneAfflictionEventID"
public class ProfaneAfflictionLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        ProfaneTwists.afflictionTick(event.getEntity());
    }
    @Override
    public String getID() {
        return "ProfaneAfflictionEventID";
    }
}
