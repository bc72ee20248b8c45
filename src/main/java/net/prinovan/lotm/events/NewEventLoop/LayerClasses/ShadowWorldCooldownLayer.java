/*
 * Passes the ticking entity to ShadowWorld.cooldownTick and does no checks of its own.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.ShadowWorld;

public class ShadowWorldCooldownLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        ShadowWorld.cooldownTick(event.getEntity());
    }

    @Override
    public String getID() {
        // Fixed identifier string that this layer reports.
        return "ShadowWorldCooldownEventID";
    }
}
