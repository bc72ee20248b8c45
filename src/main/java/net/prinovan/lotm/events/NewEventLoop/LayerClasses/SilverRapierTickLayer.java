/*
 * Forwards each tick event to SilverRapier.rapierTick as a whole event rather than only its
 * entity, and getID reports the constant key "SilverRapierEventID".
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Warrior.SilverRapier;

public class SilverRapierTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        SilverRapier.rapierTick(event);
    }

    @Override
    public String getID() {
        return "SilverRapierEventID";
    }
}
