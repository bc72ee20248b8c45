package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.DistExecutor;

/**
 * Server-to-client: opens the virtual persona creation screen with the personas held, the most
 * allowed, whether a birth sequence may be chosen and the strongest one that may. The screen
 * answers with {@link CreateVirtualPersonaC2S}.
 */
public class OpenVirtualPersonaCreationScreenS2C {
    private final int held;
    private final int max;
    private final boolean canChooseSequence;
    private final int strongestSequence;

    public OpenVirtualPersonaCreationScreenS2C(int held, int max, boolean canChooseSequence, int strongestSequence) {
        this.held = held;
        this.max = max;
        this.canChooseSequence = canChooseSequence;
        this.strongestSequence = strongestSequence;
    }

    public OpenVirtualPersonaCreationScreenS2C(FriendlyByteBuf buf) {
        this.held = buf.readVarInt();
        this.max = buf.readVarInt();
        this.canChooseSequence = buf.readBoolean();
        this.strongestSequence = buf.readVarInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(held);
        buf.writeVarInt(max);
        buf.writeBoolean(canChooseSequence);
        buf.writeVarInt(strongestSequence);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientScreenHandlers.openVirtualPersonaCreationScreen(held, max, canChooseSequence, strongestSequence)));
        context.setPacketHandled(true);
        return true;
    }
}
