/*
 * Forwards each living tick event to the Light Authority ability's tick handler, which does all of
 * the work.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.LightAuthority;

public class LightAuthorityLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LightAuthority.lightAuthorityTick(event);
    }

    @Override
    public String getID() {
        return "LightAuthorityEventID";
    }
}
