/*
 * Passes each tick's entity to the degeneration field's depraved-state handler; this layer holds
 * no logic of its own.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.DegenerateAndDeprave;

public class DegenerationDepravedLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        DegenerateAndDeprave.DegenerationField.depravedTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "DegenerationDepravedEventID";
    }
}
