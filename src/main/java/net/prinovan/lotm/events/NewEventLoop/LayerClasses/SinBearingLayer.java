/*
 * Bridges the event loop to SinBearing.sinBearingTick by handing it the tick event's entity on
 * every use call, and getID supplies the constant key "SinBearingEventID".
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.SinBearing;

public class SinBearingLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        SinBearing.sinBearingTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "SinBearingEventID";
    }
}
