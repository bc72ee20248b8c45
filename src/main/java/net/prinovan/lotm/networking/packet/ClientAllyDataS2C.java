package net.prinovan.lotm.networking.packet;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.AllyInformation.ClientAllyData;

/**
 * Server to client: everyone the local player lists as an ally, and which of those list the
 * player back. It replaces what the client held.
 */
public class ClientAllyDataS2C {
    private final Set<UUID> self;
    private final Set<UUID> mutual;

    public ClientAllyDataS2C(Set<UUID> self, Set<UUID> mutual) {
        this.self = self;
        this.mutual = mutual;
    }

    public ClientAllyDataS2C(FriendlyByteBuf buf) {
        // LinkedHashSet keeps the order the server wrote. The two sets must be read in the order
        // toByte writes them, self first.
        this.self = buf.readCollection(LinkedHashSet::new, b -> b.readUUID());
        this.mutual = buf.readCollection(LinkedHashSet::new, b -> b.readUUID());
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeCollection(self, (b, uuid) -> b.writeUUID(uuid));
        buf.writeCollection(mutual, (b, uuid) -> b.writeUUID(uuid));
    }

    public static void handle(ClientAllyDataS2C msg, Supplier<NetworkEvent.Context> ctx) {
        // Both sets are handed over whole in queued work, not applied inside the handler.
        ctx.get().enqueueWork(() -> ClientAllyData.setAllies(msg.self, msg.mutual));
        ctx.get().setPacketHandled(true);
    }
}
