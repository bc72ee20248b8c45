/*
 * Counts down the purificationDeathMark value in an entity's persistent data by one per server
 * tick, then clears the key and removes this layer from the regular loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

// FUNCTION ID -> "PurificationDeathMarkEventID"
public class PurificationDeathMarkLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide()) return;

        int timer = target.getPersistentData().getInt("purificationDeathMark");

        // A missing key reads as 0 and is cleaned up at once. A timer of 3 is decremented on three
        // ticks and removed on the fourth.
        if (timer >= 1) {
            target.getPersistentData().putInt("purificationDeathMark", timer - 1);
        } else {
            target.getPersistentData().remove("purificationDeathMark");
            EventManager.removeFromRegularLoop(target, EFunctions.PURIFICATION_DEATH_MARK.get());
        }
    }

    @Override
    public String getID() {
        return "PurificationDeathMarkEventID";
    }
}
