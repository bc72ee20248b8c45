/*
 * Adapts the vengeful spirit tick to the IFunction layer interface, passing each living tick event
 * unchanged to VengefulWraithsEntanglement.vengefulSpiritTick under ID
 * wraithVengefulSpiritEventId.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.VengefulWraithsEntanglement;

public class WraithVengefulSpiritTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        VengefulWraithsEntanglement.vengefulSpiritTick(event);
    }

    @Override
    public String getID() {
        return "wraithVengefulSpiritEventId";
    }
}
