/*
 * Adapter for the living-tick loop that forwards each whole tick event to
 * MonsterClass.misfortuneLightningTick, with getID returning a constant identifier string for the
 * layer.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.beyonder.MonsterClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class MisfortuneLightningLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        MonsterClass.misfortuneLightningTick(event);
    }

    @Override
    public String getID() {
        return "MisfortuneLightningTickEventID";
    }
}
