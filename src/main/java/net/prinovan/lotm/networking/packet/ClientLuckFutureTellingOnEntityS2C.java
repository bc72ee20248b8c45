/*
 * Sends prophecy entries to the client, each an optional ResourceLocation plus a chat Component.
 * encode writes a count, then for each entry a presence flag, the location if one is present, and
 * the message through ComponentSerialization.TRUSTED_STREAM_CODEC. decode reads the same layout
 * back into a new list, and handle passes that list to ClientUtil.resolveProphecies.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.item.BeyonderAbilities.Monster.LuckFutureTelling;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientUtil;

public class ClientLuckFutureTellingOnEntityS2C {
    private final List<LuckFutureTelling.ProphecyEntry> entries;

    public ClientLuckFutureTellingOnEntityS2C(List<LuckFutureTelling.ProphecyEntry> entries) {
        this.entries = entries;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entries.size());
        for (LuckFutureTelling.ProphecyEntry entry : entries) {
            // The boolean written before each location lets a null location round-trip: false
            // means nothing follows, and decode rebuilds the entry with null.
            buf.writeBoolean(entry.location() != null);
            if (entry.location() != null) {
                buf.writeResourceLocation(entry.location());
            }
            // The cast through Object to RegistryFriendlyByteBuf needs the passed buffer to be
            // that subtype at runtime, or a ClassCastException is thrown; decode makes the same
            // demand.
            ComponentSerialization.TRUSTED_STREAM_CODEC.encode((RegistryFriendlyByteBuf) (Object) buf, entry.message());
        }
    }

    public static ClientLuckFutureTellingOnEntityS2C decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<LuckFutureTelling.ProphecyEntry> entries = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ResourceLocation location = buf.readBoolean() ? buf.readResourceLocation() : null;
            Component message = ComponentSerialization.TRUSTED_STREAM_CODEC.decode((RegistryFriendlyByteBuf) (Object) buf);
            entries.add(new LuckFutureTelling.ProphecyEntry(location, message));
        }
        return new ClientLuckFutureTellingOnEntityS2C(entries);
    }

    public static void handle(ClientLuckFutureTellingOnEntityS2C msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientUtil.resolveProphecies(msg.entries));
        ctx.get().setPacketHandled(true);
    }
}
