/*
 * Forwards each loop tick's entity to RitualUtil.prayTick, with no side check or entity filtering
 * in this layer.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.blocks.stations.ritual_table.block.RitualUtil;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

// FUNCTION ID -> "RitualPrayMessagesEventID"
public class RitualPrayMessagesTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        RitualUtil.prayTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "RitualPrayMessagesEventID";
    }
}
