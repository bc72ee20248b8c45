package net.prinovan.lotm.beyonder.api;

import net.minecraft.world.entity.player.Player;

/**
 * Decides whether an event (or, for state rituals, the present moment) completes a ritual.
 */
@FunctionalInterface
public interface RitualComputation {
    /**
     * The event comes in as Object, so each implementation casts it to the type it handles.
     */
    boolean compute(Player player, Object event);
}
