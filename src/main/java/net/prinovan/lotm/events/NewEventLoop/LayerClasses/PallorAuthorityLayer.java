/*
 * Passes the whole tick event, not just its entity, to PallorAuthority.pallorAuthorityTick on
 * every loop tick, so that method can read anything the event carries.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.PallorAuthority;

// FUNCTION ID -> "PallorAuthorityEventID"
public class PallorAuthorityLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        PallorAuthority.pallorAuthorityTick(event);
    }

    @Override
    public String getID() {
        return "PallorAuthorityEventID";
    }
}
