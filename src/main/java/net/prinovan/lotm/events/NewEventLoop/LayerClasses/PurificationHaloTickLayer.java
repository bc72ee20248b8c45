/*
 * Drives PurificationHalo on each loop tick for players only. Non-player entities are skipped but,
 * unlike in RitualTickLayer, are not removed from the loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.PurificationHalo;

// FUNCTION ID -> "PurificationHaloEventID"
public class PurificationHaloTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // This layer makes no side check, so a player's ticks from either side reach
        // purificationHaloTick.
        if (entity instanceof Player player) {
            PurificationHalo.purificationHaloTick(player);
        }
    }

    @Override
    public String getID() {
        return "PurificationHaloEventID";
    }
}
