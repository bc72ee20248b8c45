/*
 * Heals an entity over time from the persistent "handsOfLife" counter. While the counter is
 * positive and health is below max, each tick spends one count and heals 2% of max health. Once
 * the counter runs out or health is full, the layer leaves the event manager's regular loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class HandsOfLifeLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();

        int handsOfLife = living.getPersistentData().getInt("handsOfLife");
        if (living.getPersistentData().getInt("handsOfLife") > 0) {
            if (living.getHealth() >= living.getMaxHealth()) {
                EventManager.removeFromRegularLoop(living, EFunctions.HANDS_OF_LIFE.get());
                return;
            }
            living.getPersistentData().putInt("handsOfLife", handsOfLife - 1);
            // Example: with max health 20 this restores 0.4 per tick, and the min clamps the
            // result so health never goes past the maximum.
            living.setHealth(Math.min(living.getMaxHealth(), living.getHealth() + (living.getMaxHealth() * 0.02f)));
        } else {
            EventManager.removeFromRegularLoop(living, EFunctions.HANDS_OF_LIFE.get());
        }
    }

    @Override
    public String getID() {
        return "HandsOfLifeEventID";
    }
}
