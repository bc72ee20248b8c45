/*
 * Handles a client request to claim or unclaim a chunk, given by chunk coordinates. The queued
 * work resolves the sender and their server level and checks the factions config switch. An
 * unclaim then passes two territory checks before unclaimChunk runs, while a claim calls
 * claimChunksInRadius with radius 1; each path yields one message and one colour. The message is
 * shown on the action bar, and the faction map is sent back through
 * OpenFactionMapC2S.sendFactionMap after every attempt that gets past the early checks.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.world.worlddata.Faction.FactionData;

public class FactionClaimChunkC2S {
    private final int chunkX;
    private final int chunkZ;
    private final boolean unclaim;

    public FactionClaimChunkC2S(int chunkX, int chunkZ, boolean unclaim) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.unclaim = unclaim;
    }

    public FactionClaimChunkC2S(FriendlyByteBuf buf) {
        this.chunkX = buf.readInt();
        this.chunkZ = buf.readInt();
        this.unclaim = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(this.chunkX);
        buf.writeInt(this.chunkZ);
        buf.writeBoolean(this.unclaim);
    }

    /**
     * If the sender is missing, factions are disabled or the level is not a ServerLevel, the
     * request is dropped with no message and no map refresh.
     */
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            if (!Configs.COMMON.factionsEnabled.get()) return;

            Level playerLevel = player.level();
            if (!(playerLevel instanceof ServerLevel)) return;
            
            ServerLevel level = (ServerLevel) playerLevel;
            FactionData data = FactionData.getInstance(level);
            ResourceKey<Level> dimension = level.dimension();
            // The chunk comes from the coordinates the client sent; the player's own position is
            // not consulted.
            ChunkPos chunk = new ChunkPos(chunkX, chunkZ);

            Component message;
            ChatFormatting color;
            // The checks run in order and the first failing one sets the message: interior chunk
            // first, then the split check. unclaimChunk is reached only when both pass, and its
            // boolean picks green or red.
            if (unclaim) {
                if (data.isInteriorChunk(chunk, dimension, player.getUUID())) {
                    message = Component.literal("You can only unclaim outside (border) chunks.");
                    color = ChatFormatting.RED;
                } else if (data.wouldSplitTerritory(chunk, dimension, player.getUUID())) {
                    message = Component.literal("Unclaiming that would split your territory into disconnected pieces.");
                    color = ChatFormatting.RED;
                } else {
                    boolean ok = data.unclaimChunk(chunk, dimension, player.getUUID());
                    message = Component.literal(ok ? "Unclaimed chunk (" + chunkX + ", " + chunkZ + ")" : "You can't unclaim that chunk.");
                    color = ok ? ChatFormatting.GREEN : ChatFormatting.RED;
                }
            } else {
                // The ClaimResult supplies both the message text and the success flag that picks
                // the colour.
                FactionData.ClaimResult result = data.claimChunksInRadius(level, chunk, dimension, player.getUUID(), 1);
                message = Component.literal(result.getMessage());
                color = result.isSuccess() ? ChatFormatting.GREEN : ChatFormatting.RED;
            }

            player.displayClientMessage(message.copy().withStyle(color), true);
            // Runs after every branch, including refusals, so the map is resent even when nothing
            // changed.
            OpenFactionMapC2S.sendFactionMap(player);
        });
        ctx.get().setPacketHandled(true);
        return true;
    }
}
