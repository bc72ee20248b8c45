/*
 * Payload-free packet that moves the sender's Shadow of Deprivation mode to the next of three,
 * kept as an int under secretsShadowDeprivationMode, and shows the status on the action bar.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowOfDeprivation;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

/**
 * Cycles the active Shadow of Deprivation mode (1 to 3) on the server-side player.
 */
public class ShadowOfDeprivationCycleC2S implements LeftClickType {
    public static ShadowOfDeprivationCycleC2S decode(FriendlyByteBuf buf) {
        return new ShadowOfDeprivationCycleC2S();
    }

    public void encode(FriendlyByteBuf buf) {}

    @Override
    public boolean handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || player.level().isClientSide()) return;
            var nbt = player.getPersistentData();
            int current = nbt.getInt("secretsShadowDeprivationMode");
            // The cycle is 1→2→3→1. A tag never set reads 0, and it and any value outside 1 to 3
            // land on 1; the top is a fixed 3 rather than a count from the ability class.
            int next = (current >= 1 && current < 3) ? current + 1 : 1;
            nbt.putInt("secretsShadowDeprivationMode", next);
            // Sent after the tag is written, so the status reflects the new mode.
            player.displayClientMessage(ShadowOfDeprivation.statusMessage(player), true);
        });
        ctx.setPacketHandled(true);
        return true;
    }
}
