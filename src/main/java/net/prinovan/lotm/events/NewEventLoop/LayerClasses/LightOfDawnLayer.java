/*
 * Forwards each living tick event to the Light of Dawn ability's own tick handler, which performs
 * all of the logic.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Warrior.LightOfDawn;

public class LightOfDawnLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LightOfDawn.lightOfDawnTick(event);
    }

    @Override
    public String getID() {
        return "LightOfDawnEventID";
    }
}
