/*
 * Adapts Bane.baneTick to the loop's IFunction interface under the ID baneEventId.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Bane;

/**
 * Per-entity Bane tick; delegates to {@link Bane#baneTick}.
 */
public class BaneTickLayer implements IFunction {
    @Override
    public String getID() {
        return "baneEventId";
    }

    @Override
    public void use(LivingTickEvent event) {
        // Adds no checks of its own; client filtering and loop removal are up to the delegate.
        Bane.baneTick(event);
    }
}
