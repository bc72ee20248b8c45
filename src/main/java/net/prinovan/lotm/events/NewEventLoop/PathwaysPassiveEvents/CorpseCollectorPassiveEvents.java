package net.prinovan.lotm.events.NewEventLoop.PathwaysPassiveEvents;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;

/**
 * The Corpse Collector pathway's passive layers: the pathway tick, at every sequence. It sorts
 * out what applies to the sequence itself and leaves once the entity is off the pathway.
 */
public final class CorpseCollectorPassiveEvents {

    private CorpseCollectorPassiveEvents() {
    }

    public static void addAllEvents(LivingEntity entity, int sequence) {
        // The sequence is not read. Every sequence gets the same layer, so a change of sequence
        // needs no re-adding here.
        EventManager.addToRegularLoop(entity, EFunctions.CORPSE_COLLECTOR_TICK.get());
    }

    public static void removeAllEvents(LivingEntity entity) {
        // Called unconditionally, so it applies whatever sequence the entity held.
        EventManager.removeFromRegularLoop(entity, EFunctions.CORPSE_COLLECTOR_TICK.get());
    }
}
