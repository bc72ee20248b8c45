/*
 * Passes the whole tick event to FalseProphecy.doubleProphecyDamageHelper each tick; its
 * identifier string is "DoubleProphecyDamageHelperEventID" rather than one built from the class
 * name.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Monster.FalseProphecy;

public class FalseProphecyDoubleDamageLayer implements IFunction {
    public void use(LivingTickEvent event) {
        FalseProphecy.doubleProphecyDamageHelper(event);
    }

    @Override
    public String getID() {
        return "DoubleProphecyDamageHelperEventID";
    }
}
