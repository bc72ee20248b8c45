/*
 * Receives a list of server players to apply to an entity's tracking.
 */
package net.prinovan.lotm.util.Morph.Util;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public interface ITrackedEntity {
    void updatePlayersCustom(List<ServerPlayer> players);
}
