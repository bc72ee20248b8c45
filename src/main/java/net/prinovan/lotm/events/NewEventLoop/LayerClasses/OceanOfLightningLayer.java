/*
 * Forwards each loop tick's living entity to OceanOfLightning.oceanOfLightningTick; this layer
 * adds no client or server check, so any side filtering happens inside that method.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.OceanOfLightning;

// FUNCTION ID -> "OceanOfLightningEventID"
public class OceanOfLightningLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        OceanOfLightning.oceanOfLightningTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "OceanOfLightningEventID";
    }
}
