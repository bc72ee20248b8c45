/*
 * Sends a player's current and maximum sanity to the client as two ints, and handle writes them
 * into the local player's sanity capability on the work queue.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.capabilities.sanity_data.SanityDataProvider;
import net.prinovan.lotm.networking.compat.NetworkEvent;

public class ClientSanityDataS2C {
    private final int sanity;
    private final int maxSanity;

    public ClientSanityDataS2C(int sanity, int maxSanity) {
        this.sanity = sanity;
        this.maxSanity = maxSanity;
    }

    public ClientSanityDataS2C(FriendlyByteBuf buf) {
        this.sanity = buf.readInt();
        this.maxSanity = buf.readInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeInt(sanity);
        buf.writeInt(maxSanity);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();

            // If no local player exists yet, the update is dropped and not retried.
            if (mc.player == null) return;

            SanityDataProvider.SANITY_DATA.getFrom(mc.player).ifPresent(cap -> {
                // When getFrom finds no capability, ifPresent skips both setters and the values
                // are lost; otherwise the max is set before the current value.
                cap.setMaxSanity(maxSanity);
                cap.setSanity(sanity);
            });
        });
        context.setPacketHandled(true);
        return true;
    }
}
