/*
 * Passes each tick's entity to the degeneration field handler; all field behaviour lives in that
 * method.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.DegenerateAndDeprave;

public class DegenerationFieldLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        DegenerateAndDeprave.DegenerationField.fieldTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "DegenerationFieldEventID";
    }
}
