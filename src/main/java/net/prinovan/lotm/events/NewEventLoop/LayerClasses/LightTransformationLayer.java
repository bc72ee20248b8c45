/*
 * Hands the ticking entity to the Sailor light transformation's tick method, which holds all of
 * the behaviour.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.SailorLightTransformation;

public class LightTransformationLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        SailorLightTransformation.lightTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "LightTransformationEventID";
    }
}
