package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.LightAuthority;

/**
 * Hands each tick of an entity under Light Authority to the ability.
 */
public class AffectedByLightAuthorityLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        // The layer checks no side and never leaves the loop itself. The ability method gets the
        // full event.
        LightAuthority.affectedByLightAuthority(event);
    }

    @Override
    public String getID() {
        return "AffectedByLightAuthorityEventID";
    }
}
