/*
 * Registers a layer under the ID lawyerEventId whose use does nothing, so running it has no effect
 * on the entity.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Lawyer;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class LawyerTickLayer implements IFunction {
    @Override
    public String getID() {
        return "lawyerEventId";
    }

    @Override
    public void use(LivingTickEvent event) {

    }
}
