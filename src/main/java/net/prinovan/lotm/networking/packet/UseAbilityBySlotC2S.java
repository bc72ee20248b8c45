package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.item.BeyonderAbilities.ModedAbility;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.SlotLoadout;

/**
 * Client → Server: the player pressed slot key {@code slot} (0..5) while the loadout page
 * {@code page} was active. The server resolves that slot from its own copy of the loadout
 * and triggers that ability — the client never sends an ability directly.
 */
public class UseAbilityBySlotC2S {

    private final int page;
    private final int slot;

    public UseAbilityBySlotC2S(int page, int slot) {
        this.page = page;
        this.slot = slot;
    }

    /**
     * Page and slot arrive unchecked from the client. Their range is enforced only in handle.
     */
    public UseAbilityBySlotC2S(FriendlyByteBuf buffer) {
        this.page = buffer.readVarInt();
        this.slot = buffer.readVarInt();
    }

    public void toByte(FriendlyByteBuf buffer) {
        buffer.writeVarInt(page);
        buffer.writeVarInt(slot);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // A null sender means the packet did not come from a player connection.
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // 8 pages of 6 slots each
            if (page < 0 || page >= 8 || slot < 0 || slot >= 6) {
                return;
            }

            // The binding comes from the server's own loadout, not from anything the client
            // supplied beyond page and slot.
            SlotLoadout.Binding binding = SlotLoadout.getBinding(player, page, slot);
            if (binding == null) {
                return; // empty slot
            }

            // Switch a moded ability to the bound mode before using it.
            if (binding.mode() >= 1) {
                Item boundItem = binding.item();
                if (boundItem instanceof ModedAbility moded) {
                    // Re-check that the mode is still unlocked at fire time.
                    if (!moded.modeUnlocked(player, binding.mode())) {
                        return;
                    }
                    moded.selectMode(player, binding.mode());
                }
            }

            // Always fired as a main-hand use, whatever the player is holding.
            BeyonderUtil.useAbilityItem(player, binding.item(), InteractionHand.MAIN_HAND);
        });
        context.setPacketHandled(true);
        return true;
    }
}
