/*
 * Adds one event function, LAWYER_TICK, to an entity's regular EventManager loop and takes it out
 * of that same loop.
 */
package net.prinovan.lotm.events.NewEventLoop.PathwaysPassiveEvents;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;

/**
 * The Lawyer pathway's passive layers: the pathway tick, at every sequence.
 */
public final class LawyerPassiveEvents {

    private LawyerPassiveEvents() {
    }

    public static void addAllEvents(LivingEntity entity, int sequence) {
        // The sequence argument is never read, so every value adds the same tick.
        EventManager.addToRegularLoop(entity, EFunctions.LAWYER_TICK.get());
    }

    public static void removeAllEvents(LivingEntity entity) {
        EventManager.removeFromRegularLoop(entity, EFunctions.LAWYER_TICK.get());
    }
}
