// Stand-in for the host's net.minecraft.server.players.PlayerList: the players on the server; adds (login), removes (logout) and respawns them.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    // The server's default distances, in chunks (the stand-in has no server properties to change them).
    private int viewDistance = 10;
    private int simulationDistance = 10;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * A player logs in: placed at its level's spawn when it has no position yet, added to the level
     * (EntityJoinLevelEvent), then PlayerLoggedInEvent.
     */
    public void addPlayer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (player.position().lengthSqr() == 0.0) {
            BlockPos spawn = level.getSharedSpawnPos();
            player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        }
        players.add(player);
        level.addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player logs out: PlayerLoggedOutEvent, then it leaves its level and the list. */
    public void remove(ServerPlayer player) {
        // Nothing is saved on logout; the host writes the player's data first.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /**
     * Makes the player anew (after death, or back from the End when keepEverything): the new
     * player copies what the game keeps (restoreFrom), PlayerEvent.Clone is posted, it joins the
     * respawn level at its respawn point (or the world spawn), then PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.serverLevel().removePlayerImmediately(old, Entity.RemovalReason.DISCARDED);
        ServerLevel level = server.getLevel(old.getRespawnDimension() != null ? old.getRespawnDimension() : Level.OVERWORLD);
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.connection = old.connection;
        fresh.setId(old.getId());
        fresh.restoreFrom(old, keepEverything);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepEverything));
        // The stored respawn point is used unchecked; the host first checks that the bed or anchor
        // there still stands.
        BlockPos at = old.getRespawnPosition() != null && old.getRespawnDimension() == level.dimension()
                ? old.getRespawnPosition() : level.getSharedSpawnPos();
        fresh.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, 0.0F);
        players.add(fresh);
        level.addNewPlayer(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
        return fresh;
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }

    public int getViewDistance() {
        return viewDistance;
    }

    public int getSimulationDistance() {
        return simulationDistance;
    }

    private final java.util.Set<com.mojang.authlib.GameProfile> ops = new java.util.HashSet<>();

    /** Makes the profile an operator, as the owner of a single-player world with cheats is. */
    public void op(com.mojang.authlib.GameProfile profile) {
        ops.add(profile);
    }

    public boolean isOp(com.mojang.authlib.GameProfile profile) {
        return ops.contains(profile);
    }
}
