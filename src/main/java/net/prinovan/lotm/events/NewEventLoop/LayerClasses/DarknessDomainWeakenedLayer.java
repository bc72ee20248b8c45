/*
 * Passes each tick's entity to the Darkness Domain weakened-state handler; the layer's only logic
 * is that call, plus an ID for the event manager.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.DarknessDomain;

public class DarknessDomainWeakenedLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        DarknessDomain.DarknessWave.weakenedTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "DarknessDomainWeakenedEventID";
    }
}
