/*
 * Hands every tick event to FleshAndBloodCloak.cloakTick unchanged; this layer keeps no state of
 * its own and never removes itself.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodCloak;

public class FleshAndBloodCloakLayer implements IFunction {

    public void use(LivingTickEvent event) {
        FleshAndBloodCloak.cloakTick(event);
    }

    @Override
    public String getID() {
        return "FleshAndBloodCloakEventID";
    }
}
