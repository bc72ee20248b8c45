package net.prinovan.lotm.beyonder.api;

import net.minecraft.world.entity.player.Player;

/**
 * Scores one acting event for a player; zero or less means no progress.
 */
@FunctionalInterface
public interface ActingComputation {
    /**
     * The event arrives untyped, so an implementation must check its class before using it.
     */
    int compute(Player player, Object event);
}
