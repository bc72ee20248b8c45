/*
 * Carries a possession flag, the player's UUID, a block state id and a tick count. On the main
 * thread it forwards all four to ClientUtil.syncBlockPossession, routed through DistExecutor for
 * the client dist only.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientUtil;
import net.prinovan.lotm.util.DistExecutor;

/**
 * Server-to-client: whether a player possesses a block, the block state id drawn in their place,
 * and the ticks the state lasts before it must be refreshed.
 */
public class SyncBlockPossessionS2C {
    private final boolean possessed;
    private final UUID playerUUID;
    /**
     * A numeric state id sent as a varint; the receiving side has to turn it back into a block
     * state.
     */
    private final int blockStateId;
    /**
     * Sent as a varint, so a count under 128, such as 20 ticks, takes one byte, while a negative
     * value would take five.
     */
    private final int ticks;

    public SyncBlockPossessionS2C(boolean possessed, UUID playerUUID, int blockStateId, int ticks) {
        this.possessed = possessed;
        this.playerUUID = playerUUID;
        this.blockStateId = blockStateId;
        this.ticks = ticks;
    }

    public SyncBlockPossessionS2C(FriendlyByteBuf buf) {
        this.possessed = buf.readBoolean();
        this.playerUUID = buf.readUUID();
        this.blockStateId = buf.readVarInt();
        this.ticks = buf.readVarInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeBoolean(possessed);
        buf.writeUUID(playerUUID);
        buf.writeVarInt(blockStateId);
        buf.writeVarInt(ticks);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientUtil.syncBlockPossession(possessed, playerUUID, blockStateId, ticks)));
        context.setPacketHandled(true);
        return true;
    }
}
