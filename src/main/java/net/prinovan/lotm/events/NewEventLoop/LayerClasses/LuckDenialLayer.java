/*
 * Passes the ticking entity to the Monster class's luck denial routine, which holds all of the
 * behaviour.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.beyonder.MonsterClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class LuckDenialLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        MonsterClass.luckDenial(event.getEntity());
    }

    @Override
    public String getID() {
        return "LuckDenialEventID";
    }
}
