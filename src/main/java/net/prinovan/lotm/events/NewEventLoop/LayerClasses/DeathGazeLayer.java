/*
 * Passes each living tick event to the death-gaze handler; the layer holds no state and never
 * removes itself from the loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.EnableDisableDeathGaze;

public class DeathGazeLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        EnableDisableDeathGaze.deathGazeTick(event);
    }

    @Override
    public String getID() {
        return "DeathGazeEventID";
    }
}
