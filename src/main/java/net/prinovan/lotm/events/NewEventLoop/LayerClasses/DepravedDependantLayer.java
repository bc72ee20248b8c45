/*
 * Runs the depraved-dependants tick for an entity, only on the server. On client ticks the layer
 * returns before the call, so that handler never sees client-side entities.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.capabilities.grazed_abilities.DepravedDependants;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class DepravedDependantLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        DepravedDependants.tick(event.getEntity());
    }

    @Override
    public String getID() {
        return "DepravedDependantEventID";
    }
}
