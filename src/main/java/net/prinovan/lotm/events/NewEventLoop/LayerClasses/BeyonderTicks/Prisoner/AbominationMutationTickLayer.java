/*
 * Adapts EvilAbomination.mutationTick to the loop's IFunction interface under the ID
 * abominationMutationEventId.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.EvilAbomination;

/**
 * Per-entity evil-abomination mutation tick; delegates to
 * {@link EvilAbomination#mutationTick}.
 */
public class AbominationMutationTickLayer implements IFunction {
    @Override
    public String getID() {
        return "abominationMutationEventId";
    }

    @Override
    public void use(LivingTickEvent event) {
        // No client-side check or self-removal happens here; any such handling must take place
        // inside the delegate.
        EvilAbomination.mutationTick(event);
    }
}
