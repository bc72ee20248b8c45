/*
 * Hooks ShadowWorld.weightTick into the event loop. Each use call passes the tick event's entity
 * straight through, and getID returns the fixed key "ShadowWorldWeightEventID" for this layer.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.ShadowWorld;

public class ShadowWorldWeightLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        ShadowWorld.weightTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "ShadowWorldWeightEventID";
    }
}
