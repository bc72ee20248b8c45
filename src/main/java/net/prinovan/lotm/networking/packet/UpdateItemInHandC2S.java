package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkillP;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

/**
 * Client-to-server: a left click on air swaps the ability held in an inventory slot for the next
 * ability of its cycle.
 */
public class UpdateItemInHandC2S implements LeftClickType {
    private final int slot;
    private final ItemStack stack;

    public UpdateItemInHandC2S(int slot, ItemStack stack) {
        this.slot = slot;
        this.stack = stack;
    }

    public UpdateItemInHandC2S(FriendlyByteBuf buf) {
        this.slot = buf.readVarInt();
        // The cast needs a RegistryFriendlyByteBuf, since the codec needs registry access; a plain
        // buffer would throw ClassCastException. OPTIONAL_STREAM_CODEC lets an empty stack travel.
        this.stack = ItemStack.OPTIONAL_STREAM_CODEC.decode((RegistryFriendlyByteBuf) buf);
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(slot);
        ItemStack.OPTIONAL_STREAM_CODEC.encode((RegistryFriendlyByteBuf) buf, stack);
    }

    /**
     * The client only names the slot and the item it expects. The server asks the ability in that
     * slot which item its left click gives, and swaps only when both agree, so a client cannot
     * put an arbitrary item in its inventory. The stack count is kept.
     */
    @Override
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // Bounds check before getItem, so a bad slot index from the client ends the handler
            // instead of throwing.
            if (slot < 0 || slot >= player.getInventory().getContainerSize()) return;
            ItemStack current = player.getInventory().getItem(slot);
            if (!(current.getItem() instanceof LeftClickHandlerSkillP ability)) return;
            // The ability's own left-click answer for this slot is what the client's item is
            // compared with.
            if (!(ability.getleftClickEmpty(slot) instanceof UpdateItemInHandC2S expected)) return;
            // An empty expected stack never swaps.
            if (expected.stack.isEmpty() || expected.stack.getItem() != stack.getItem()) return;
            // The new stack carries only item and count; other data on the old stack is not kept.
            player.getInventory().setItem(slot, new ItemStack(expected.stack.getItem(), current.getCount()));
        });
        context.setPacketHandled(true);
        return true;
    }
}
