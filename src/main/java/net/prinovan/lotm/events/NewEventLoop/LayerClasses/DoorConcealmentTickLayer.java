/*
 * Passes each living tick event to the Door Concealment handler; the layer holds no state and does
 * not remove itself from the loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.DoorConcealment;

public class DoorConcealmentTickLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        DoorConcealment.concealmentTick(event);
    }

    @Override
    public String getID() {
        return "DoorConcealmentTickEventID";
    }
}
