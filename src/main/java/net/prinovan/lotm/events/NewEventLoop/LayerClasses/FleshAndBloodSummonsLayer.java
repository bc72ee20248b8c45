/*
 * Passes every tick event to FleshAndBloodServants.servantsTick; this layer stores nothing itself
 * and never removes itself from the loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodServants;

public class FleshAndBloodSummonsLayer implements IFunction {

    public void use(LivingTickEvent event) {
        FleshAndBloodServants.servantsTick(event);
    }

    @Override
    public String getID() {
        return "FleshAndBloodSummonsEventID";
    }
}
