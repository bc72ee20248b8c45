package net.prinovan.lotm.item.passive;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * What a sustained passive acts on when it is applied: its holder and the holder's level.
 */
public record PassiveContext(ServerPlayer player, Level level) {
}
