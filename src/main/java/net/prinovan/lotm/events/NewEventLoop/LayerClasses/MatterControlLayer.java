/*
 * Adapter that lets the living-tick loop run matter control: every event it receives is passed
 * whole to MatterControl.matterControlTick, and getID returns a constant identifier string.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.MatterControl;

public class MatterControlLayer implements IFunction  {
    @Override
    public void use(LivingTickEvent event) {
        MatterControl.matterControlTick(event);
    }

    @Override
    public String getID() {
        return "MatterControlEventID";
    }
}
