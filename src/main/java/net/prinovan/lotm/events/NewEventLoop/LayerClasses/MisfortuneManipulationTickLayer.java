/*
 * Adapter for the living-tick loop: each tick event is handed unchanged to
 * MisfortuneManipulation.livingTickMisfortuneManipulation, and getID returns a constant identifier
 * string for this layer.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Monster.MisfortuneManipulation;

public class MisfortuneManipulationTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        MisfortuneManipulation.livingTickMisfortuneManipulation(event);
    }

    @Override
    public String getID() {
        return "MisfortuneManipulationEventID";
    }
}
