/*
 * Passes each tick event's entity to SleepUtils.sleepTick from the sleep-data capability package,
 * and returns "SleepTickEventID" as this layer's identifier.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.capabilities.sleep_data.SleepUtils;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class SleepTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        SleepUtils.sleepTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "SleepTickEventID";
    }
}
