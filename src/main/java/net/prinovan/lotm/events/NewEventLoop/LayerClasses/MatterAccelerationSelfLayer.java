/*
 * Hands the ticking entity to the self matter acceleration tick method, which contains all of the
 * behaviour.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.MatterAccelerationSelf;

public class MatterAccelerationSelfLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        MatterAccelerationSelf.matterAccelerationSelfTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "MatterAccelerationSelfEventID";
    }
}
