/*
 * Delegates each tick event to GhastlyTransformation.ghastlyTransformationTick; this layer holds
 * no state of its own and never removes itself from the loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.GhastlyTransformation;

public class GhastlyTransformationLayer implements IFunction {

    public void use(LivingTickEvent event) {
        GhastlyTransformation.ghastlyTransformationTick(event);
    }

    @Override
    public String getID() {
        return "GhastlyTransformationEventID";
    }
}
