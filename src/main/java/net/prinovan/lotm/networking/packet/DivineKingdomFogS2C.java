/*
 * Sends the inside and owner flags to the client, where handle queues
 * ClientDivineKingdomFogData.update with both. toByte and the buffer constructor keep the same
 * order, with inside first.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientData.ClientDivineKingdomFogData;

public class DivineKingdomFogS2C {
    private final boolean inside;
    private final boolean owner;

    public DivineKingdomFogS2C(boolean inside, boolean owner) {
        this.inside = inside;
        this.owner = owner;
    }

    public DivineKingdomFogS2C(FriendlyByteBuf buf){
        this.inside = buf.readBoolean();
        this.owner = buf.readBoolean();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeBoolean(this.inside);
        buf.writeBoolean(this.owner);
    }

    /**
     * The write order matters because both values are booleans, so a swapped read would give wrong
     * values without failing.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> ClientDivineKingdomFogData.update(inside, owner));
        return true;
    }
}
