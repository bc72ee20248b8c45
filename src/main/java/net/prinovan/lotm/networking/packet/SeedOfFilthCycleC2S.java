/*
 * Carries no payload: receiving it advances the sender's Seed of Filth mode, an int kept under
 * seedOfFilthMode in persistent data, and shows the resulting status on the action bar.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.SeedOfFilth;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

/**
 * Cycles the active Seed of Filth mode on the server-side player.
 */
public class SeedOfFilthCycleC2S implements LeftClickType {
    public static SeedOfFilthCycleC2S decode(FriendlyByteBuf buf) {
        return new SeedOfFilthCycleC2S();
    }

    public void encode(FriendlyByteBuf buf) {}

    @Override
    public boolean handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || player.level().isClientSide()) return;
            int current = player.getPersistentData().getInt("seedOfFilthMode");
            // Modes run from 1 to Kind.COUNT and wrap, and a missing tag reads as 0. Anything
            // outside that range resets to 1, so if COUNT were 3 the steps would be 1→2, 2→3, 3→1
            // and 0→1.
            int next = (current >= 1 && current < SeedOfFilth.Kind.COUNT) ? current + 1 : 1;
            player.getPersistentData().putInt("seedOfFilthMode", next);
            // Sent after the tag is written, so statusMessage reads the new mode; true shows it on
            // the action bar rather than in chat.
            player.displayClientMessage(SeedOfFilth.statusMessage(player), true);
        });
        ctx.setPacketHandled(true);
        return true;
    }
}
