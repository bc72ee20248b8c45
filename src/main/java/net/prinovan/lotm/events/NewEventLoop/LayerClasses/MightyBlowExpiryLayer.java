/*
 * Adapter for the living-tick loop that passes only the event's entity to
 * MightyBlow.mightyBlowExpiryTick on each tick; getID supplies a constant identifier string for
 * this layer.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Assassin.MightyBlow;

public class MightyBlowExpiryLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        MightyBlow.mightyBlowExpiryTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "MightyBlowExpiryEventID";
    }
}
