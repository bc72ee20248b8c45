/*
 * Runs the ritual timer for players on each loop tick and removes itself from the regular loop for
 * any non-player entity, so only players stay registered.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.capabilities.ritual_data.RitualUtils;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class RitualTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // This layer makes no side check; timerTick receives whichever side's tick the loop
        // delivers.
        if (entity instanceof Player player) {
            RitualUtils.timerTick(player);
        } else {
            EventManager.removeFromRegularLoop(entity, EFunctions.RITUAL_TICK.get());
        }
    }

    @Override
    public String getID() {
        return "RitualTickEventID";
    }
}
