/*
 * Adapts the wraith possession tick to the IFunction layer interface, passing each living tick
 * event unchanged to WraithPossession.possessionTick under the ID wraithPossessionEventId.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WraithPossession;

public class WraithPossessionTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        WraithPossession.possessionTick(event);
    }

    @Override
    public String getID() {
        return "wraithPossessionEventId";
    }
}
