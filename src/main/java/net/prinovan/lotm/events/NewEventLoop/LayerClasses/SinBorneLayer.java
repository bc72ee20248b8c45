/*
 * Calls SinBearing.borneTick with the event's entity; it is a different method of the SinBearing
 * class that the sin-bearing layer also uses. getID returns "SinBorneEventID".
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.SinBearing;

public class SinBorneLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        SinBearing.borneTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "SinBorneEventID";
    }
}
