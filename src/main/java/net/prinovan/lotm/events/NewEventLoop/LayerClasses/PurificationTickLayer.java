/*
 * Passes the full tick event to Purification.purificationTick on every loop tick, adding no side
 * check, entity filtering or self-removal here.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.Purification;

// FUNCTION ID -> "PurificationID"
public class PurificationTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        Purification.purificationTick(event);
    }

    @Override
    public String getID() {
        return "PurificationID";
    }
}
