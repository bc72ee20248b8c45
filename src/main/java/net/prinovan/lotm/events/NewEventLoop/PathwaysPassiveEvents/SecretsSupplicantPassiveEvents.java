package net.prinovan.lotm.events.NewEventLoop.PathwaysPassiveEvents;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;

/**
 * The Secrets Supplicant pathway's passive layers: the pathway tick in the world loop, at every
 * sequence. It leaves once the entity is off the pathway.
 */
public final class SecretsSupplicantPassiveEvents {

    private SecretsSupplicantPassiveEvents() {
    }

    public static void addAllEvents(LivingEntity entity, int sequence) {
        // Added to the world loop, not the regular loop. Removal has to go through
        // removeFromWorldLoop, as below.
        EventManager.addToWorldLoop(entity, EFunctions.SECRETS_SUPPLICANT_TICK.get());
    }

    public static void removeAllEvents(LivingEntity entity) {
        // Pairs with addToWorldLoop above, regardless of sequence.
        EventManager.removeFromWorldLoop(entity, EFunctions.SECRETS_SUPPLICANT_TICK.get());
    }
}
