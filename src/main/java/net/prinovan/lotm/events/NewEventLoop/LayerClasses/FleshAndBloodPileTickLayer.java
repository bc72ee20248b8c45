/*
 * Delegates each tick event to FleshAndBloodPile.fleshCreekTick; this layer holds no state of its
 * own and never leaves the loop itself.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodPile;

public class FleshAndBloodPileTickLayer implements IFunction {

    public void use(LivingTickEvent event) {
        FleshAndBloodPile.fleshCreekTick(event);
    }

    @Override
    public String getID() {
        return "FleshAndBloodPileTickEventID";
    }
}
