/*
 * Hands each living tick event unchanged to Conceptualization.conceptualizationTick, which does
 * all the work. This layer adds no side check, no state and no self-removal.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.Conceptualization;

public class ConceptualizationTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        Conceptualization.conceptualizationTick(event);
    }

    @Override
    public String getID() {
        return "ConceptualizationTickEventID";
    }
}
