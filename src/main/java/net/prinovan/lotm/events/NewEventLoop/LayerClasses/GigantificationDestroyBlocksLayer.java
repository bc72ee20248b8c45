/*
 * Passes every tick event to Gigantification.gigantificationDestroyBlocks; this layer keeps no
 * state and never removes itself from the regular loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Warrior.Gigantification;

public class GigantificationDestroyBlocksLayer implements IFunction {
    public void use(LivingTickEvent event) {
        Gigantification.gigantificationDestroyBlocks(event);
    }

    @Override
    public String getID() {
        return "GigantificationDestroyBlocksEventID";
    }
}
