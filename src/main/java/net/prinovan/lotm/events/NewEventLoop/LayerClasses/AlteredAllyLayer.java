package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Alteration;

/**
 * Hands each tick of an entity altered into an ally to the ability.
 */
public class AlteredAllyLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        // The layer checks no side and never removes itself. The ability gets each tick's event.
        Alteration.alteredAllyTick(event);
    }

    @Override
    public String getID() {
        return "AlteredAllyEventID";
    }
}
