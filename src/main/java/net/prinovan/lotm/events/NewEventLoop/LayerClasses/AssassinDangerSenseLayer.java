/*
 * Forwards each tick event unchanged to AssassinClass.maliceDetection, and never unregisters
 * itself.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.beyonder.AssassinClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class AssassinDangerSenseLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        AssassinClass.maliceDetection(event);
    }

    @Override
    public String getID() {
        return "AssassinDangerSenseEventID";
    }
}
