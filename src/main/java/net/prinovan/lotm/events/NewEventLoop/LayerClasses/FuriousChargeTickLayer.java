/*
 * Calls FuriousCharge.chargeTick with the ticking entity on every loop pass; the layer itself
 * keeps no state and never leaves the loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Warrior.FuriousCharge;

public class FuriousChargeTickLayer implements IFunction {

    public void use(LivingTickEvent event) {
        FuriousCharge.chargeTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "furiousChargeEventID";
    }
}
