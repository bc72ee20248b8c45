/*
 * Syncs a player's objectified state and an ItemStack to the client. toByte writes the flag, the
 * UUID, then the stack through ItemStack.OPTIONAL_STREAM_CODEC, and the buffer constructor
 * reverses that. handle queues a call to ClientUtil.syncObjectifiedItem that DistExecutor runs
 * only on the client distribution.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientUtil;
import net.prinovan.lotm.util.DistExecutor;

public class SyncObjectifiedItemS2C {
    private final boolean objectified;
    private final UUID playerUUID;
    private final ItemStack stack;

    public SyncObjectifiedItemS2C(boolean objectified, UUID playerUUID, ItemStack stack) {
        this.objectified = objectified;
        this.playerUUID = playerUUID;
        this.stack = stack;
    }

    public SyncObjectifiedItemS2C(FriendlyByteBuf buf) {
        this.objectified = buf.readBoolean();
        this.playerUUID = buf.readUUID();
        // The cast requires the incoming buffer to really be a RegistryFriendlyByteBuf, since any
        // other FriendlyByteBuf throws ClassCastException. The optional codec also accepts an
        // empty stack.
        this.stack = ItemStack.OPTIONAL_STREAM_CODEC.decode((RegistryFriendlyByteBuf) buf);
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeBoolean(objectified);
        buf.writeUUID(playerUUID);
        ItemStack.OPTIONAL_STREAM_CODEC.encode((RegistryFriendlyByteBuf) buf, stack);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier defers any reference to ClientUtil until the distribution check
        // passes.
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> ClientUtil.syncObjectifiedItem(objectified, playerUUID, stack)));
        ctx.get().setPacketHandled(true);
    }
}
