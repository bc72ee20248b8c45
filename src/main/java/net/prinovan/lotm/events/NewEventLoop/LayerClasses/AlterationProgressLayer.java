/*
 * Forwards the whole tick event unchanged to Alteration.alterationChannelTick; the layer makes no
 * side check and never removes itself from the loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Alteration;

/**
 * Hands each tick of an Alteration channel to the ability.
 */
public class AlterationProgressLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        Alteration.alterationChannelTick(event);
    }

    @Override
    public String getID() {
        // Loop identity: adding, removing and lookup of this layer go by it.
        return "AlterationProgressEventID";
    }
}
