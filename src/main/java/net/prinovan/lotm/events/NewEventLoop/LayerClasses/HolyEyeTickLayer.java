/*
 * Adapter for the tick loop that forwards every tick event unchanged to HolyEye.holyEyeTick. It
 * holds no state of its own.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.HolyEye;

public class HolyEyeTickLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        HolyEye.holyEyeTick(event);
    }

    @Override
    public String getID() {
        return "HolyEyeEventID";
    }
}
