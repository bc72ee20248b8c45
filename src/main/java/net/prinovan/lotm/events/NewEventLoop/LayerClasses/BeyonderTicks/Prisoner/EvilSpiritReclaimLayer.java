/*
 * Adapts StrengthenEvilSpirit.reclaimTick to the loop's IFunction interface under the ID
 * evilSpiritReclaimEventId, with no checks of its own.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.StrengthenEvilSpirit;

/**
 * Per-entity evil spirit reclaim tick; delegates to
 * {@link StrengthenEvilSpirit#reclaimTick}.
 */
public class EvilSpiritReclaimLayer implements IFunction {
    @Override
    public String getID() {
        return "evilSpiritReclaimEventId";
    }

    @Override
    public void use(LivingTickEvent event) {
        // Client filtering and loop removal, if any, must happen inside reclaimTick.
        StrengthenEvilSpirit.reclaimTick(event);
    }
}
