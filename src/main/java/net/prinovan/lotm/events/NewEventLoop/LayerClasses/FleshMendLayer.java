/*
 * Forwards each tick event to FleshAndBloodMend.mendTick; this layer keeps no state and never
 * removes itself.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodMend;

public class FleshMendLayer implements IFunction {

    public void use(LivingTickEvent event) {
        FleshAndBloodMend.mendTick(event);
    }

    @Override
    public String getID() {
        return "FleshMendEventID";
    }
}
