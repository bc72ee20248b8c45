/*
 * Forwards each living-entity tick event to WindManipulation.windBladeTick, while getID returns
 * this layer's fixed identifier string.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.WindManipulation;

public class WindBladeLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        WindManipulation.windBladeTick(event);
    }

    @Override
    public String getID() {
        return "WindBladeEventID";
    }
}
