package net.prinovan.lotm.events.NewEventLoop.PathwaysPassiveEvents;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;

/**
 * The Assassin pathway's passive layers: from sequence 8 on, danger sense shows the malice of
 * whatever the Assassin looks at.
 */
public final class AssassinPassiveEvents {

    private AssassinPassiveEvents() {
    }

    public static void addAllEvents(LivingEntity entity, int sequence) {
        // Lower numbers are stronger sequences, so "<= 8" covers sequence 8 and every one past it;
        // sequence 9 adds nothing.
        if (sequence <= 8) {
            EventManager.addToRegularLoop(entity, EFunctions.ASSASSIN_DANGER_SENSE.get());
        }
    }

    public static void removeAllEvents(LivingEntity entity) {
        // Removal ignores the sequence, so it is the same call whatever sequence the entity
        // reached.
        EventManager.removeFromRegularLoop(entity, EFunctions.ASSASSIN_DANGER_SENSE.get());
    }
}
