/*
 * Passes each living tick event unchanged to the Cull of Spiritual Flesh sword's degeneration
 * handler; this layer adds no checks and never removes itself.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.OtherItems.CullOfSpiritualFleshSword;

public class CullOfSpiritualFleshDegenerationLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        CullOfSpiritualFleshSword.degenerationTick(event);
    }

    @Override
    public String getID() {
        return "CullOfSpiritualFleshDegenerationID";
    }
}
