/*
 * Adapts EvilAbomination.abominationTick to the loop under the ID evilAbominationEventId; the same
 * class's mutationTick runs in a separate layer.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.EvilAbomination;

/**
 * Driver for the evil abomination form; delegates to
 * {@link EvilAbomination#abominationTick}.
 */
public class EvilAbominationTickLayer implements IFunction {
    @Override
    public String getID() {
        return "evilAbominationEventId";
    }

    @Override
    public void use(LivingTickEvent event) {
        // Client filtering and loop removal, if any, must happen inside abominationTick.
        EvilAbomination.abominationTick(event);
    }
}
