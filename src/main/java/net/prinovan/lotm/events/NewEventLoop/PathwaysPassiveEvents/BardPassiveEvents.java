package net.prinovan.lotm.events.NewEventLoop.PathwaysPassiveEvents;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;

/**
 * The Bard pathway's passive layers: from sequence 4, where Holy Equipment is granted, its tick
 * runs for as long as the entity stays a Bard (the layer never takes itself out).
 */
public final class BardPassiveEvents {

    private BardPassiveEvents() {
    }

    public static void addAllEvents(LivingEntity entity, int sequence) {
        // Sequence 4 and every lower number qualify; sequences 5 and above add nothing here.
        if (sequence <= 4) {
            EventManager.addToRegularLoop(entity, EFunctions.HOLY_EQUIPMENT.get());
        }
    }

    public static void removeAllEvents(LivingEntity entity) {
        // Removal does not depend on the sequence, and it is the one exit shown for a layer that
        // never removes itself.
        EventManager.removeFromRegularLoop(entity, EFunctions.HOLY_EQUIPMENT.get());
    }
}
