/*
 * Sends each tick event's entity to the static SleeplessClass.poemTick and reports
 * "SleeplessPoemTickEventID" from getID.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.beyonder.SleeplessClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class SleeplessPoemTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        SleeplessClass.poemTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "SleeplessPoemTickEventID";
    }
}
